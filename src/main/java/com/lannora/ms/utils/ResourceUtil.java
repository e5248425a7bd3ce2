package com.lannora.ms.utils;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtil {

	/**
	 * @return the number a dimen is written with, e.g. 18 for 18sp
	 */
	public static float getXmlDef(Context context, int id) {
		TypedValue value = new TypedValue();
		context.getResources().getValue(id, value, true);
		return TypedValue.complexToFloat(value.data);
	}
}
