/*
 * Screen for changing the service password of the logged-in number, which is shown above the
 * fields. The click listener validates the old, new and repeated entries, encrypts them with
 * Java3DESUtil and calls changePassword, which sends WSUser.changeSerPwd with type "1". On status
 * "1" a dialog appears, and only when it is confirmed are the preferences cleared,
 * "loginout_sucess" broadcast and LoginActivity opened. Status "2" shows the server's message and
 * other statuses a generic error.
 */
package com.lannora.ms.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lannora.ms.R;
import com.lannora.ms.common.CommDialog;
import com.lannora.ms.common.CommEditText;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.utils.Java3DESUtil;
import com.lannora.ms.utils.StringUtils;
import com.lannora.ms.utils.ViewUtils;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.WSUser;

import org.json.JSONObject;

public class ChangePwdSerActivity extends BaseActivity {

	private CommEditText oldPassword, newPassword, newPasswordRepeat;
	private TextView mNum;
	private Button changeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_ser_activity);
		initView();
	}

	private void initView() {
		CommonHeader header = (CommonHeader) findViewById(R.id.header_view);
		header.setText("服务密码变更");
		oldPassword = (CommEditText) findViewById(R.id.old_password);
		newPassword = (CommEditText) findViewById(R.id.new_password);
		newPasswordRepeat = (CommEditText) findViewById(R.id.new_password_again);
		mNum = (TextView) findViewById(R.id.num);
		changeBtn = (Button) findViewById(R.id.changePwd);
		changeBtn.setOnClickListener(clickListener);
		// The number comes from LocalManager.getUserTelPhone, the value read back from local
		// storage rather than typed here.
		mNum.setText(LocalManager.getInstance(this).getUserTelPhone());
	}

	private void changePassword(String oldPasswordEnc, String newPasswordEnc) {
		WSUser.changeSerPwd(this, oldPasswordEnc, newPasswordEnc, "1",
				new BaseResponseHandler(this, true, "正在修改密码...") {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							// The local data are cleared inside the dialog callback, so if the
							// dialog is never confirmed the stored login stays in place.
							if (response.getString("status").equals("1")) {
								CommDialog.showDialog(ChangePwdSerActivity.this,"修改成功，请重新登录","确定",new CommDialog.DialogOneCallBack() {
									@Override
									public void callBack(Dialog dialog) {
										LocalManager.getInstance(ChangePwdSerActivity.this).clearPreferences();
										Intent i = new Intent("loginout_sucess");
										sendBroadcast(i);
										startActivity(new Intent(ChangePwdSerActivity.this, LoginActivity.class));
										finish();
									}
								});
							} else {
								// Status "2" shows the server's own "msg"; any other non-success
								// status shows the change_password_error resource.
								if(response.getString("status").equals("2")){
									ViewUtils.showToast(ChangePwdSerActivity.this,response.getString("msg"));
								}else {
									ViewUtils.showToast(
											ChangePwdSerActivity.this,
											StringUtils
													.getResource(
															ChangePwdSerActivity.this,
															R.string.change_password_error));
								}
							}
						} catch (Exception e) {
							// A response without "status", or a status "2" without "msg", ends
							// here, and no toast or dialog appears.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Only the connect timeout produces a toast. Any other failure shows
						// nothing beyond whatever super.onFailure does.
						if (error.toString().contains(
								"org.apache.http.conn.ConnectTimeoutException")) {
							ViewUtils
									.showToast(
											ChangePwdSerActivity.this,
											StringUtils
													.getResource(
															ChangePwdSerActivity.this,
															R.string.network_timeout));
						}
					}
				});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String oldPasswordText = oldPassword.getText().toString();
			String newPasswordText = newPassword.getText().toString();
			String newPasswordRepeatText = newPasswordRepeat.getText()
					.toString();
			// The checks stop at the first failure, in this order: empty old password, empty new
			// password, empty repeat, then a mismatch of the trimmed new values.
			if ("".equals(StringUtils.StringTrim(oldPasswordText))) {
				Toast.makeText(
						ChangePwdSerActivity.this,
						StringUtils.getResource(ChangePwdSerActivity.this,
								R.string.old_password_is_null),
						Toast.LENGTH_LONG).show();
			} else if ("".equals(StringUtils.StringTrim(newPasswordText))) {
				Toast.makeText(
						ChangePwdSerActivity.this,
						StringUtils.getResource(ChangePwdSerActivity.this,
								R.string.old_password_is_null),
						Toast.LENGTH_LONG).show();
			} else if ("".equals(StringUtils.StringTrim(newPasswordRepeatText))) {
				Toast.makeText(
						ChangePwdSerActivity.this,
						StringUtils.getResource(ChangePwdSerActivity.this,
								R.string.old_password_is_null),
						Toast.LENGTH_LONG).show();
			} else if (!StringUtils.StringTrim(newPasswordText).equals(
					StringUtils.StringTrim(newPasswordRepeatText))) {
				Toast.makeText(
						ChangePwdSerActivity.this,
						StringUtils.getResource(ChangePwdSerActivity.this,
								R.string.password_not_agreed),
						Toast.LENGTH_LONG).show();
			} else {
				// The old password is encrypted as typed, untrimmed, while the new one is trimmed
				// first. An old value of " abc" is therefore sent with its leading space.
				String oldPasswordEnc = Java3DESUtil
						.encryptThreeDESECB(oldPasswordText);
				String newPasswordEnc = Java3DESUtil
						.encryptThreeDESECB(StringUtils.StringTrim(newPasswordText));
				changePassword(oldPasswordEnc, newPasswordEnc);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the key; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveLocalUserInfo(String newPasswordEnc) {
		LocalManager.getInstance(this).saveUserPasswordEnc(newPasswordEnc);
	}
}
