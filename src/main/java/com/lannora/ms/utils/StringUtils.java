/*
 * Small string helpers: whitespace removal, string resource lookup and today's date.
 */
package com.lannora.ms.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	/**
	 * @return src with all white space removed
	 */
	public static String StringTrim(String src) {
		// Removes every whitespace character, not just those at the ends, so "138 0000 0001"
		// becomes "13800000001".
		return src.replaceAll("\\s", "");
	}

	public static String getResource(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static String getToday() {
		// Formats the date as yyyy-MM-dd in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
