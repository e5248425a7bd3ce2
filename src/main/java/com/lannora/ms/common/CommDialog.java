/*
 * Builds the app's modal dialogs on the R.style.dialog theme. The message dialogs pass button
 * clicks to caller callbacks and cannot be cancelled, so they close only when a callback dismisses
 * them. The shorter overloads fill in default labels or a callback that only dismisses.
 * showPayOptions offers two payment paths. The WeChat path requests a prepay record through WSUser
 * and, on status "1", builds a PayReq from the response and sends it through the WeChat API. The
 * web path opens WebViewPayActivity with the phone, fee and order id as extras.
 */
package com.lannora.ms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lannora.ms.R;
import com.lannora.ms.activity.WebViewPayActivity;
import com.lannora.ms.utils.StringUtils;
import com.lannora.ms.utils.ViewUtils;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.WSUser;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's dialogs: a message with one or two buttons, and the payment options.
 */
public class CommDialog {

	/**
	 * Receives the two-button dialog's clicks. Neither button dismisses the dialog by itself, so
	 * each implementation must call dismiss when the dialog should close.
	 */
	public interface DialogCallBack {
		void open(Dialog dialog);

		void cancle(Dialog dialog);
	}

	public interface DialogOneCallBack {
		void callBack(Dialog dialog);
	}

	/**
	 * A message with a left button (cancle) and a right one (open).
	 */
	public static void showDialog(Activity activity, String msg, String left, String right,
			final DialogCallBack callBack) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.dialog_defalut);
		((TextView) dialog.findViewById(R.id.dialog_default_msg)).setText(msg);
		TextView leftBtn = (TextView) dialog.findViewById(R.id.dialog_default_left_btn);
		leftBtn.setText(left);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.cancle(dialog);
			}
		});
		TextView rightBtn = (TextView) dialog.findViewById(R.id.dialog_default_right_btn);
		rightBtn.setText(right);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.open(dialog);
			}
		});
		// Back presses and outside taps do nothing, so the dialog stays open until a callback
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Uses the chancel string for the left label and the sure string for the right label.
	 */
	public static void showDialog(Activity activity, String msg, DialogCallBack callBack) {
		showDialog(activity, msg, StringUtils.getResource(activity, R.string.chancel),
				StringUtils.getResource(activity, R.string.sure), callBack);
	}

	/**
	 * A message with one button.
	 */
	public static void showDialog(Activity activity, String msg, String button,
			final DialogOneCallBack callBack) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.dialog_tip);
		((TextView) dialog.findViewById(R.id.msg)).setText(msg);
		TextView btn = (TextView) dialog.findViewById(R.id.dialog_sample_btn);
		// A null or empty label falls back to the sure string, so showDialog(activity, msg, "")
		// shows that default.
		btn.setText(TextUtils.isEmpty(button) ? StringUtils.getResource(activity, R.string.sure) : button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.callBack(dialog);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * A message whose one button closes it.
	 */
	public static void showDialog(Activity activity, String msg, String button) {
		// The single button only dismisses the dialog; nothing else runs.
		showDialog(activity, msg, button, new DialogOneCallBack() {
			@Override
			public void callBack(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Lets the user pay orderId or money for phone by WeChat or on the payment page.
	 */
	public static void showPayOptions(final Activity activity, final String source, final String phone,
			final String orderId, final String money) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.dialog_pay);
		dialog.findViewById(R.id.pay_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The options dialog closes before the request starts. The handler is given the
				// request_pay_info message to show while the request runs.
				dialog.dismiss();
				WSUser.reqPrePayId(activity, source, phone, orderId, money, new BaseResponseHandler(activity, true,
						StringUtils.getResource(activity, R.string.request_pay_info)) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							// Status "1" carries the fields of the WeChat pay request, and "2"
							// carries a message that is shown as a toast. Other values do nothing
							// here. A missing key throws JSONException, which shows the
							// pay_info_error toast.
							if (response.getString("status").equals("1")) {
								PayReq req = new PayReq();
								req.appId = response.getString("appid");
								req.partnerId = response.getString("partnerid");
								req.prepayId = response.getString("prepayid");
								req.packageValue = response.getString("package");
								req.nonceStr = response.getString("noncestr");
								req.timeStamp = response.getString("timestamp");
								req.sign = response.getString("sign");
								// The API object is created with the appId from the response, so
								// the request goes to whichever app id the server returned.
								WXAPIFactory.createWXAPI(activity, req.appId).sendReq(req);
							} else if (response.getString("status").equals("2")) {
								ViewUtils.showToast(activity, response.getString("msg"));
							}
						} catch (JSONException e) {
							ViewUtils.showToast(activity, StringUtils.getResource(activity, R.string.pay_info_error));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// The base handler's failure handling runs first, then the pay_info_error
						// toast is shown.
						super.onFailure(error, content);
						ViewUtils.showToast(activity, StringUtils.getResource(activity, R.string.pay_info_error));
					}
				});
			}
		});
		dialog.findViewById(R.id.pay_other).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The web path makes no request here. The payment page receives the number, fee
				// and order id under the keys PayNum, PayFee and OrderId.
				Intent intent = new Intent(activity, WebViewPayActivity.class);
				intent.putExtra("PayNum", phone);
				intent.putExtra("PayFee", money);
				intent.putExtra("OrderId", orderId);
				activity.startActivity(intent);
			}
		});
		// Cancel only closes the dialog. setCancelable is never called on this dialog, so back
		// presses can also close it.
		dialog.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
