/*
 * Fetches the app version info as text by GET to "/app/appVersion" through WSClient.getStr and
 * returns its request handle.
 */
package com.lannora.ms.ws;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

public class WSVersion {

	public static RequestHandle updateVersion(Context context, BaseResponseHandler responseHandler){
		RequestHandle handle = null;
		try {
			handle = WSClient.getStr(context, "/app/appVersion", null, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handle;
	}
}
