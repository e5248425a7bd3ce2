/*
 * Login screen for a phone number plus either a service password or a dynamic password sent by
 * SMS. The toggle sets passWordType and shows the link that requests the SMS; login encrypts the
 * trimmed number and password with Java3DESUtil and calls WSUser.login. On success it saves the
 * encrypted number and login status, stores the User parsed from the response, broadcasts
 * "login_sucess", and records basicOrgId and the initial-password flag before opening
 * ChangePasswordActivity or simply finishing. A handler and runnable count down after each
 * successful SMS request, keeping the link unclickable until they reach zero.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lannora.ms.R;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.constant.Constant;
import com.lannora.ms.entity.User;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.manager.UserManager;
import com.lannora.ms.utils.Java3DESUtil;
import com.lannora.ms.utils.StringUtils;
import com.lannora.ms.utils.ViewUtils;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.ResourceWS;
import com.lannora.ms.ws.WSUser;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText phoneEditText, pwdEditText;

	private ToggleButton toggleButton;

	private TextView find_textView, dynamic_textView;

	/**
	 * Holds Constant.PASSWORD_SERVICE or Constant.PASSWORD_DYNAMIC and is sent unchanged with each
	 * login call.
	 */
	private String passWordType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initView();
	}

	private void initView() {
		CommonHeader header = (CommonHeader) findViewById(R.id.header_view);
		header.setText(getResources().getString(R.string.login));
		phoneEditText = (EditText) findViewById(R.id.user_phone);
		pwdEditText = (EditText) findViewById(R.id.user_pwd);
		pwdEditText.addTextChangedListener(new TextWatcherImp());

		Button loginBtn = (Button) findViewById(R.id.login);
		loginBtn.setOnClickListener(clickListener);

		toggleButton = (ToggleButton) findViewById(R.id.password_tag_change);
		toggleButton.setOnCheckedChangeListener(checkedChangeListener);
		// Set here so that a login before any toggle uses the service password, matching the
		// unchecked toggle.
		passWordType = Constant.PASSWORD_SERVICE;

		// Prefills the number with the one kept locally, so a returning user only types the
		// password.
		phoneEditText.setText(LocalManager.getInstance(this).getUserTelPhone());

		find_textView = (TextView) findViewById(R.id.find_password);
		find_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						PwdFind1Activity.class);
				startActivity(intent);
			}
		});

		dynamic_textView = (TextView) findViewById(R.id.dynamic_password);
		// The HTML underline makes the text look like a link. The runnable restores the same
		// markup when its countdown ends.
		dynamic_textView.setText(Html.fromHtml("<u>"
				+ getResources().getString(R.string.dynamic_pwd) + "</u>"));
		dynamic_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The number is trimmed by both String.trim and StringTrim, and an empty result
				// stops the request with a toast before anything is encrypted.
				String telPhone = StringUtils.StringTrim(phoneEditText
						.getText().toString().trim());
				if ("".equals(telPhone)) {
					Toast.makeText(LoginActivity.this, "号码不能为空！", Toast.LENGTH_LONG)
							.show();

				} else {
					String telPhoneEnc = Java3DESUtil
							.encryptThreeDESECB(telPhone);
					getDynamicPasswordSMS(telPhoneEnc);
				}
			}
		});
	}

	private void getDynamicPasswordSMS(String telPhoneEnc) {
		WSUser.getDynamicPasswordSMS(this, telPhoneEnc, "login",
				new BaseResponseHandler(this, true, StringUtils.getResource(
						this, R.string.get_dynamic_password).toString()) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							// On status "1" the countdown starts at once with delay 0. The
							// server's "msg" is shown for both "1" and "2", and any other status
							// shows nothing.
							if (response.getString("status").equals("1")) {
								handler.postDelayed(runnable, 0);
								ViewUtils.showToast(LoginActivity.this,
										response.getString("msg"));
							} else if(response.getString("status").equals("2")){
								ViewUtils.showToast(LoginActivity.this,
										response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ViewUtils
								.showToast(
										LoginActivity.this,
										StringUtils
												.getResource(
														LoginActivity.this,
														R.string.dynamic_password_send_error));
					}
				}

		);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both values are trimmed before the empty checks and before encryption, so a password
			// made only of spaces counts as empty.
			String telPhone = StringUtils.StringTrim(phoneEditText.getText()
					.toString());
			String password = StringUtils.StringTrim(pwdEditText.getText()
					.toString());
			if ("".equals(telPhone)) {
				Toast.makeText(LoginActivity.this,
						StringUtils.getResource(LoginActivity.this,
								R.string.phone_num_is_null), Toast.LENGTH_LONG)
						.show();
			} else if ("".equals(password)) {
				Toast.makeText(LoginActivity.this,
						StringUtils.getResource(LoginActivity.this,
								R.string.pwd_num_is_null), Toast.LENGTH_LONG)
						.show();
			} else {
				String telPhoneEnc = Java3DESUtil
						.encryptThreeDESECB(telPhone);
				String passwordEnc = Java3DESUtil
						.encryptThreeDESECB(password);

				login(telPhoneEnc,passwordEnc);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton compoundButton,
									 boolean isCheck) {
			// Unchecked selects the service password and hides the SMS link. Checked selects the
			// dynamic password and shows the link.
			if (!isCheck) {
				passWordType = Constant.PASSWORD_SERVICE;
				pwdEditText.setHint(R.string.user_service_pwd_hint);
				dynamic_textView.setVisibility(View.GONE);
			} else {
				passWordType = Constant.PASSWORD_DYNAMIC;
				pwdEditText.setHint(R.string.user_dynamic_pwd_hint);
				dynamic_textView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * telPhoneEnc is final because the anonymous handler saves that same encrypted value once the
	 * login succeeds.
	 */
	private void login(final String telPhoneEnc, String passwordEnc) {
		WSUser.login(this, telPhoneEnc, passwordEnc, passWordType,
				"login",
				new BaseResponseHandler(this, true, "正在登录...") {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							// Status "1" means a successful login; the local state is written
							// before the broadcast so receivers can read it.
							if (response.getString("status").equals("1")) {
								// 本地存储
								LocalManager.getInstance(LoginActivity.this)
										.saveUserTelPhoneEnc(telPhoneEnc);
								LocalManager.getInstance(LoginActivity.this)
										.setLoginStatus(true);
								UserManager.getInstance().setUser(ResourceWS.getUserBean(response, User.class));
								Intent intent=new Intent("login_sucess");
								sendBroadcast(intent);
								// basicOrgId "1" sets the telecom flag to true and "0" sets it to
								// false. A missing, null or other value leaves the previously
								// stored flag unchanged.
								String basicOrgId = response.isNull("basicOrgId") ? ""
										: response.getString("basicOrgId");
								if ("1".equals(basicOrgId)) {
									LocalManager
											.getInstance(LoginActivity.this)
											.setTelecom(true);
								} else if ("0".equals(basicOrgId)) {
									LocalManager
											.getInstance(LoginActivity.this)
											.setTelecom(false);
								}
								// initial "0" opens ChangePasswordActivity and stores the flag as
								// false, which MainActivity checks on later starts. Any other or
								// missing value stores true.
								String init = response.isNull("initial") ? ""
										: response.getString("initial");
								if ("0".equals(init)) {
									startActivity(new Intent(
											LoginActivity.this,
											ChangePasswordActivity.class));
									LocalManager
											.getInstance(LoginActivity.this)
											.setInitSerPwd(false);
								} else {
									LocalManager
											.getInstance(LoginActivity.this)
											.setInitSerPwd(true);
								}
								// This screen finishes in both branches, so Back from
								// ChangePasswordActivity does not return to the login form.
								LoginActivity.this.finish();
							} else {
								if(response.getString("status").equals("2")){
									ViewUtils.showToast(
											LoginActivity.this,
											response.getString("msg"));
								}else {
									ViewUtils.showToast(
											LoginActivity.this,
											StringUtils.getResource(
													LoginActivity.this,
													R.string.login_error));
								}
							}
						} catch (Exception e) {
							// Parsing errors, including those from ResourceWS.getUserBean, are
							// caught here and give the user no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A connect timeout is detected by class name in toString and shows
						// network_timeout. Every other failure shows request_error.
						if (error.toString().contains(
								"org.apache.http.conn.ConnectTimeoutException")) {
							ViewUtils
									.showToast(
											LoginActivity.this,
											StringUtils
													.getResource(
															LoginActivity.this,
															R.string.network_timeout));
						}else{
							ViewUtils.showToast(LoginActivity.this,
									StringUtils.getResource(LoginActivity.this,R.string.request_error));
						}
					}
				});
	}

	class TextWatcherImp implements TextWatcher {
		/**
		 * Keeps the sequence passed to beforeTextChanged; afterTextChanged checks the length of
		 * that sequence.
		 */
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {
			temp = charSequence;
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Only a length of exactly 6 calls ViewUtils.showOrHideSoftKeyboard; lengths of 5 or 7
			// do nothing.
			if (temp.length() == 6) {
				// 隐藏键盘
				ViewUtils.showOrHideSoftKeyboard(LoginActivity.this);
			}
		}
	}

	/**
	 * Opens ChangePasswordActivity, then dismisses the given dialog and finishes this screen.
	 */
	private void initPassword(Dialog dialog) {
		startActivity(new Intent(LoginActivity.this,
				ChangePasswordActivity.class));
		dialog.dismiss();
		finish();
	}
	
	/**
	 * Seconds left before a new SMS request. It is reset to 60 at zero so the next request counts
	 * the full span again.
	 */
	private int runIndex=60;
	Handler handler = new Handler();
	// Counts down the resend delay of the dynamic password once per second
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The first run, posted with delay 0, turns 60 into 59 and shows 59, then reposts
			// every 1000 ms. The label therefore returns to the link text about 59 seconds after
			// the request, and the value 0 is never left on screen.
			runIndex--;
			dynamic_textView.setClickable(false);
			dynamic_textView.setText(Html.fromHtml("<u>"+getResources().getString(R.string.get_dynamic_password_time, runIndex)+"</u>"));
			if (runIndex==0) {
				runIndex=60;
				dynamic_textView.setClickable(true);
				dynamic_textView.setText(Html.fromHtml("<u>"
						+ getResources().getString(R.string.dynamic_pwd) + "</u>"));
				handler.removeCallbacks(this);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown step so the runnable does not touch the views of a destroyed
		// screen.
		handler.removeCallbacks(runnable);
	}

}
