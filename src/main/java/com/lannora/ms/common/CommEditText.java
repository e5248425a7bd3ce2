/*
 * An EditText subclass that adds no behaviour and keeps only the constructor that layout inflation
 * uses.
 */
package com.lannora.ms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's input field.
 */
public class CommEditText extends EditText {

	public CommEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
