package com.lannora.ms.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannora.ms.R;
import com.lannora.ms.common.CommDialog;

public class CheckPhoneStatus {

	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return true with a network; else shows a dialog that says so and returns false
	 */
	public static boolean checkNetworkWithDialog(Activity activity) {
		if (checkNetWorkStatus(activity)) {
			return true;
		}
		CommDialog.showDialog(activity, StringUtils.getResource(activity, R.string.network_disable), "");
		return false;
	}

	/**
	 * @return true for an 11-digit mobile number
	 */
	public static boolean isMobile(String phone) {
		return phone.matches("1[3-9]\\d{9}");
	}
}
