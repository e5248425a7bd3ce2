/*
 * Static helpers for toasts, the soft keyboard, window dimming, press feedback and backgrounds.
 * checkNetworkWithToast uses CheckPhoneStatus for the network check and the network_disable string
 * for its toast.
 */
package com.lannora.ms.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lannora.ms.R;

public class ViewUtils {

	/**
	 * @return true with a network; else toasts that there is none and returns false
	 */
	public static boolean checkNetworkWithToast(Context context) {
		if (CheckPhoneStatus.checkNetWorkStatus(context)) {
			return true;
		}
		showToast(context, StringUtils.getResource(context, R.string.network_disable));
		return false;
	}

	public static void showToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showOrHideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles rather than sets, so a shown keyboard is hidden and a hidden one is shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void setScreenAlpha(Window window, float alpha) {
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = alpha;
		// The attributes must be written back to the window, because changing the object alone
		// does not update it. Alpha runs from 0, fully transparent, to 1, opaque.
		window.setAttributes(params);
	}

	/**
	 * Dims target while view is pressed.
	 */
	public static void addViewTouchAlpha(View view, final View target) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					target.setAlpha(0.5f);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					target.setAlpha(1f);
				}
				// Returning false leaves the event to the view's own handling, so clicks still
				// fire. ACTION_CANCEL also restores full alpha when a press ends without an up
				// event.
				return false;
			}
		});
	}

	public static void setBackground(View view, int resId) {
		view.setBackgroundResource(resId);
	}
}
