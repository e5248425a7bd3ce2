/*
 * Base class for splash screens: it resets WSClient with the application context while the
 * activity is created, and on each resume shows the network dialog when no connection is found.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lannora.ms.utils.CheckPhoneStatus;
import com.lannora.ms.ws.WSClient;

/**
 * 闪屏页基类
 */
public class SplashBasisActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so WSClient has been reset before a subclass's own onCreate
		// starts issuing requests.
		WSClient.reset(getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!CheckPhoneStatus.checkNetWorkStatus(this)) {
			if (CheckPhoneStatus.checkNetworkWithDialog(this)) {
			}
		}
	}
}
