/*
 * Builds the form parameters for each account, login, invoice and payment request and hands them
 * to WSClient, mostly getJson, returning its RequestHandle. Most calls take the phone number from
 * LocalManager.getUserTelPhoneEnc, so the phone must have been saved there before they run;
 * getUserChildPhone takes it from UserManager instead. Results arrive only through the given
 * BaseResponseHandler. reqPrePayId also sets the static Constant.WX_PAY_TYPE as a side effect.
 */
package com.lannora.ms.ws;

import android.content.Context;
import android.util.Log;

import com.lannora.ms.constant.Constant;
import com.lannora.ms.entity.Invoice;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.manager.UserManager;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.TreeSet;

/**
 * WSUser
 * 
 * 
 */
public class WSUser {
			
	/**
	 * updateVersion
	 * 
	 * @param context
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle updateVersion(Context context, BaseResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			// Same request as WSVersion.updateVersion; getStr needs the shared client to exist
			// already.
			handle = WSClient.getStr(context, "/app/appVersion", null, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handle;
	}
	
	/**
	 * login
	 * 
	 * @param context
	 * @param userCode
	 * @param pwdEnc
	 * @param responseHandler
	 */
	public static RequestHandle login(Context context, String userCode, String pwdEnc,
			String passWordType, String type, BaseResponseHandler responseHandler) {
		RequestHandle handle = null;
		// A passWordType matching neither constant sends nothing and returns null, and the handler
		// gets no callback.
		if (passWordType.equals(Constant.PASSWORD_SERVICE)) {
			RequestParams params = new RequestParams();
			params.put("userCode", userCode);
			params.put("password", pwdEnc);
			Log.i("hx","service password: telPhone :" + userCode);
			handle = WSClient.getJson(context, "/login/loginPwd", params, responseHandler);
		} else if (passWordType.equals(Constant.PASSWORD_DYNAMIC)) {
			RequestParams params = new RequestParams();
			params.put("userCode", userCode);
			params.put("password", pwdEnc);
			// Only the dynamic-password login adds "type" to the user code and password.
			params.put("type", type);
			Log.i("hx","dynamic password: telPhone :" + userCode);
			handle = WSClient.getJson(context, "/login/dynamicPasswordLogin", params, responseHandler);
		}
		return handle;
	}
	
	/**
	 * getDynamicPasswordSMS
	 * @param context
	 * @param userCode
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getDynamicPasswordSMS(Context context, String userCode,
			String type, BaseResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userCode", userCode);
		params.put("type", type);
		return WSClient.getJson(context, "/login/sendDynamicPW", params, responseHandler);
	}
	
	
	/**
	 * chagePassword
	 * 
	 * @param context
	 * @param newPasswordEnc
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle chagePassword(Context context,  String newPasswordEnc, String flag,
			BaseResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// userCode comes from the stored phone, not from an argument of this method.
		params.put("userCode", LocalManager.getInstance(context).getUserTelPhoneEnc());
		params.put("newPassword", newPasswordEnc);
		params.put("flag", flag);
		return WSClient.getJson(context, "/password/changePwd", params, responseHandler);
	}
	
	/**
	 * changeSerPwd
	 * @param context
	 * @param newPasswordEnc
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle changeSerPwd(Context context, String oldPwd, String newPasswordEnc,
			String flag,	BaseResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("userCode", LocalManager.getInstance(context).getUserTelPhoneEnc());
		params.put("oldPassword", oldPwd);
		params.put("newPassword", newPasswordEnc);
		params.put("flag", flag);
		// Same endpoint as chagePassword; this request differs only by also sending oldPassword.
		return WSClient.getJson(context, "/password/changePwd", params, responseHandler);
	}
	
	
	
	/**
	 * getUserInfo
	 * @param context
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getUserInfo(Context context, BaseResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("telPhone", LocalManager.getInstance(context).getUserTelPhoneEnc());
		return WSClient.getJson(context, "/cust/qryCustInfo", params, responseHandler);
	}
	
	
	public static RequestHandle getUserChildPhone(Context context, BaseResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// UserManager must already hold a loaded user, since the phone is read from it without a
		// check.
		params.put("mainTelPhone", UserManager.getInstance().getUser().getTelPhone());
		return WSClient.getJson(context, "/search/loadAllTelPhone", params, responseHandler);
	}
	
	
	
	/**
	 * queryBalance
	 * @param context
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle queryBalance(Context context, BaseResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("telPhone", LocalManager.getInstance(context).getUserTelPhoneEnc());
		return WSClient.getJson(context, "/account/qryBalance", params, responseHandler);
	}
	
	/**
	 * getCountBalance
	 * -- 查询账户的 余额和可用流量
	 * @param context
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getCountBalance(Context context, BaseResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("telPhone", LocalManager.getInstance(context).getUserTelPhoneEnc());
		// Same telPhone parameter as queryBalance, sent to a different endpoint.
		return WSClient.getJson(context, "/user/qryResources", params, responseHandler);
	}
	
	/**
	 * validateTelPhone
	 * @param userCode
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle validateTelPhone(Context context, String userCode, BaseResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("telPhone", userCode);
		return WSClient.getJson(context, "/user/qryUser", params, responseHandler);
	}
	
	
	/**
	 * getAcctBalance
	 * @param context
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getAcctBalance(Context context, BaseResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("telPhone", LocalManager.getInstance(context).getUserTelPhoneEnc());
		return WSClient.getJson(context, "/account/qryAssessment", params, responseHandler);
	}
	
	
	/**
	 * qryPrintTicket
	 * @param context
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle qryPrintTicket(Context context, BaseResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("telPhone", LocalManager.getInstance(context).getUserTelPhoneEnc());
		return WSClient.getJson(context, "/user/qryPringMonth", params, responseHandler);
	}
	
	/**
	 * 提交选中的打印发票月份
	 * @param context
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle sumitPrintTicket(Context context, TreeSet<String> list, Invoice inv, BaseResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		params.put("telPhone", LocalManager.getInstance(context).getUserTelPhoneEnc());
		params.put("reciever", inv.getReceiver());
		params.put("invoiceTitle", inv.getTitle());
		params.put("contactTel", inv.getPhone());
		params.put("postCode", inv.getPostcode());
		params.put("postalAddress", inv.getAddress());
		Log.i("LogMy", list.toString());
		// The TreeSet keeps the months sorted and unique, and each one is followed by a comma: for
		// {"m1","m2"} the builder holds "m1,m2," and the substring below trims it to "m1,m2".
		Object[] strs = list.toArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i] + ",");
		}
		// An empty set leaves the builder empty, so substring(0, -1) throws before any request is
		// sent; callers must pass at least one month.
		String cmStr =sb.substring(0, sb.length()-1);
		params.put("cycleMonths", cmStr);
		return WSClient.getJson(context, "/user/invoiceApply", params, responseHandler);
	}
	
	
	public static RequestHandle reqPrePayId(Context context, String source, String userCode, String activeIdEnc, String total_fee, BaseResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		// orderAmount and orderId are sent only when non-null, so either may be left out.
		if(null != total_fee) {
			params.put("orderAmount", total_fee);
		}
		params.put("requestSource", "3");
		params.put("payChannel", "10");
		params.put("telPhone", userCode);
		if(null != activeIdEnc) {
			params.put("orderId", activeIdEnc);
		}
		
		String url = null;
		// source picks the endpoint and records the matching WX_PAY_TYPE. "0" uses the orderpay
		// path, while "1" and "-1" share the pay path and differ only in the recorded type. Any
		// other value leaves url null and WX_PAY_TYPE unchanged.
		if(source.equals("0")){
			url = "/orderpay/wxUnifiedOrder";
			Constant.WX_PAY_TYPE = 0;
		}else if(source.equals("1")){
			url = "/pay/wxUnifiedOrder";
			Constant.WX_PAY_TYPE = 1;
		}else if(source.equals("-1")) {
			url = "/pay/wxUnifiedOrder";
			Constant.WX_PAY_TYPE = -1;
		}
		return WSClient.getJson(context, url, params, responseHandler);
	}
	
}
