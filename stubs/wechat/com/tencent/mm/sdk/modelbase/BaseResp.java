/*
 * Stand-in for the WeChat SDK (a payment service that cannot be had here): only the members the
 * app calls. It does what the WeChat app does with a payment: it answers the app's
 * WXPayEntryActivity, unpaid unless a test sets the answer.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer: errCode 0 paid, -1 failed, -2 cancelled by the user. */
public class BaseResp {

	public int errCode;
}
