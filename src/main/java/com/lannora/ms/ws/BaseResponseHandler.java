/*
 * Base callback for WSClient requests: shows a progress bar on start, hides it on failure or
 * finish, and leaves both success callbacks empty for subclasses to fill in.
 */
package com.lannora.ms.ws;

import android.app.Activity;

import com.lannora.ms.common.BaseProgressBar;

import org.json.JSONObject;

/**
 * BaseResponseHandler
 * 
 * 
 */
public class BaseResponseHandler implements IWSResponseHandler {

	private Activity activity;
	private BaseProgressBar baseProgressBar;

	public BaseResponseHandler(Activity activity, boolean isShowProgress,
			String loadingMesssage) {
		// The bar is created only when isShowProgress is true; otherwise every callback here does
		// nothing.
		if (isShowProgress && baseProgressBar == null) {
			baseProgressBar = new BaseProgressBar(activity, loadingMesssage);
		}
	}

	@Override
	public void onStart() {
		if (baseProgressBar != null) {
			baseProgressBar.setVisiable();
		}
	}
	@Override
	public void onSuccess(int statusCode, JSONObject response){
		
	}
	@Override
	public void onSuccess(int statusCode, String responseBody) {
		
	}
	@Override
	public void onFailure(Throwable e, String errorResponse) {
		if (baseProgressBar != null) {
			baseProgressBar.setInVisiable();
		}
	}

	@Override
	public void onFinish() {
		if (baseProgressBar != null) {
			baseProgressBar.setInVisiable();
		}
	}

}
