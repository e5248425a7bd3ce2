/*
 * Stand-in for the WeChat SDK (a payment service that cannot be had here): only the members the
 * app calls. It does what the WeChat app does with a payment: it answers the app's
 * WXPayEntryActivity, unpaid unless a test sets the answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
