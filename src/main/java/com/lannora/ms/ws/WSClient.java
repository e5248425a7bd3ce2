/*
 * Sends the app's HTTP requests through one shared static AsyncHttpClient and adapts its callbacks
 * to BaseResponseHandler or to a caller's BinaryHttpResponseHandler. getJson posts form parameters
 * and expects JSON, getStr and getAuthor fetch text by GET, and getImage fetches bytes; all but
 * getAuthor prefix the path with Constant.SERVER_URL. Only getJson creates the client when it is
 * missing, so reset or getJson must run before getStr, getImage or getAuthor; otherwise the null
 * client throws and the failure goes to onFailure. A timeout set by one call stays on the shared
 * client for later requests.
 */
package com.lannora.ms.ws;

import android.content.Context;

import com.lannora.ms.constant.Constant;
import com.lannora.ms.utils.ViewUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * WebService client
 * 
 * 
 */
public class WSClient {

	/**
	 * 25 seconds, in milliseconds; the default timeout for getJson.
	 */
	public static final int TIMEOUT = 25 * 1000;
	public static final String CHARSET = "UTF-8";
	private static AsyncHttpClient client;

	public static void reset(Context context) {
		if (null != client) {
			// Pending requests tied to this context are cancelled, interrupting running ones,
			// before the client is replaced.
			client.cancelRequests(context, true);
		}
		client = new AsyncHttpClient();
		PersistentCookieStore mCookieStore = new PersistentCookieStore(context);
		client.setCookieStore(mCookieStore);
		// The store is emptied right after being attached, so the new client starts with no
		// cookies.
		mCookieStore.clear();
	}

	public static void clear(Context context) {
		PersistentCookieStore mCookieStore = new PersistentCookieStore(context);
		mCookieStore.clear();
	}

	public static void cancel(Context context) {
		if (null != client) {
			client.cancelRequests(context, true);
		}
	}

	/**
	 * getJson
	 * 
	 * @param context
	 * @param url
	 * @param data
	 * @param responseHandler
	 * @return
	 */
	
	public static RequestHandle getJson(Context context, String url,
			RequestParams data, final BaseResponseHandler responseHandler) {
		return getJson(context, url, TIMEOUT, data, responseHandler);
	}

	public static RequestHandle getJson(Context context, String url,
			int timeout, RequestParams data,
			final BaseResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			// When the check fails, no request is sent, null is returned and the handler gets no
			// callback at all.
			boolean netStatus = ViewUtils.checkNetworkWithToast(context);
			if (netStatus) {
				if (null == client) {
					reset(context);
				}
				client.setTimeout(timeout);
				handle = client.post(context, getAbsoluteUrl(url), data,
						new JsonHttpResponseHandler() {

							@Override
							public void onStart() {
								responseHandler.onStart();
							}
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject data) {
								responseHandler.onSuccess(statusCode, data);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								// Both failure overloads pass on only the throwable, with an empty
								// error string; the status code and any body are dropped.
								responseHandler.onFailure(throwable, "");
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {

								responseHandler.onFailure(throwable, "");
							}
							
							@Override
							public void onFinish() {
								responseHandler.onFinish();
							}

						});
			}
		} catch (Exception e1) {
			// This path calls onFailure without onFinish, so BaseResponseHandler hides its bar
			// through onFailure.
			responseHandler.onFailure(e1, "");
		}
		return handle;
	}

	public static RequestHandle getStr(Context context, String url,
			RequestParams data, final BaseResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			// There is no network check and no timeout set here, so the timeout left by the last
			// getJson or getImage call applies.
			handle = client.get(context, getAbsoluteUrl(url),data, new TextHttpResponseHandler("utf-8") {
				@Override
				public void onStart() {
					responseHandler.onStart();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBytes, Throwable throwable) {
					// The base class decodes the bytes as text and calls the String overload
					// below, which forwards the failure.
					super.onFailure(statusCode, headers, responseBytes, throwable);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					responseHandler.onSuccess(statusCode, responseString);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					responseHandler.onFailure(throwable, "");
				}
				
				@Override
				public void onFinish() {
					responseHandler.onFinish();
				}
			});
		} catch (Exception e) {
			responseHandler.onFailure(e, "");
		}
		return handle;
	}

	
	
	
	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation, so paths are written with a leading slash: "/app/appVersion" gives
		// SERVER_URL followed by "/app/appVersion".
		return Constant.SERVER_URL + relativeUrl;
	}

	/**
	 * getImage
	 * 
	 * @param context
	 * @param url
	 * @param timeout
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getImage(Context context, String url, int timeout,
			final BinaryHttpResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			boolean netStatus = ViewUtils.checkNetworkWithToast(context);
			if (netStatus) {
				client.setTimeout(timeout);
				handle = client.get(context, getAbsoluteUrl(url),
						new BinaryHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] binaryData) {
								responseHandler.onSuccess(statusCode, headers,
										binaryData);

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] binaryData,
									Throwable error) {
								responseHandler.onFailure(statusCode, headers,
										binaryData, error);
							}

							@Override
							public void onFinish() {
								responseHandler.onFinish();
							}
						});
			}
		} catch (Exception e1) {
			// A thrown exception is reported with a fixed status code and null headers, body and
			// error.
			responseHandler.onFailure(9999, null, null, null);
		}
		return handle;

	}
	
	public static RequestHandle getAuthor(Context context, String url,
			RequestParams data, final BaseResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			// The url is used as given, so the caller passes a full address; onStart is not
			// forwarded, so a BaseResponseHandler progress bar is not shown for this request.
			handle = client.get(context, url,data, new TextHttpResponseHandler("utf-8") {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBytes, Throwable throwable) {
					super.onFailure(statusCode, headers, responseBytes, throwable);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					responseHandler.onSuccess(statusCode, responseString);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					responseHandler.onFailure(throwable, "");
				}
				
				@Override
				public void onFinish() {
					responseHandler.onFinish();
				}
			});
		} catch (Exception e) {
			responseHandler.onFailure(e, "");
		}
		return handle;
	}

}
