/*
 * Stand-in for the WeChat SDK (a payment service that cannot be had here): only the members the
 * app calls. It does what the WeChat app does with a payment: it answers the app's
 * WXPayEntryActivity, unpaid unless a test sets the answer.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** A payment of a prepay order. */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
