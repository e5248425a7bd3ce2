/*
 * Wraps one ProgressDialog with a fixed message that back presses and outside taps cannot cancel.
 * setVisiable shows it, and setInVisiable dismisses it only when it is showing.
 */
package com.lannora.ms.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Modal loading dialog shown while a request runs.
 */
public class BaseProgressBar {

	private ProgressDialog dialog;

	public BaseProgressBar(Activity activity, String message) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(false);
	}

	public void setVisiable() {
		dialog.show();
	}

	public void setInVisiable() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
