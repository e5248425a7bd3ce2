package com.lannora.ms.ws;

import org.json.JSONObject;

/**
 * IWSResponseHandler
 * 
 * 
 */
public interface IWSResponseHandler {
	/**
	 * start transfering
	 */
	public void onStart();

	/**
	 * onSuccess
	 * 
	 * @param statusCode
	 *            http statusCode
	 * @param response
	 */
	public void onSuccess(int statusCode, JSONObject response);
	public void onSuccess(int statusCode, String responseBody);
	
	
	public void onFailure(Throwable e, String errorResponse);

	/**
	 * after finish transfering data(both success and failure)
	 */
	public void onFinish();
}
