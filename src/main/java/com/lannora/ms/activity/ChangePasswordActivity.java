/*
 * Screen that replaces the initial password after a login whose response marked it as initial. The
 * click listener checks the two entries, encrypts the trimmed value with Java3DESUtil and passes
 * it to changePassword, which calls WSUser.chagePassword with type "2". On status "1" the stored
 * preferences are cleared, the init-password flag is set, a "loginout_sucess" broadcast is sent
 * and a dialog leads back to LoginActivity. Other statuses and network failures end in a toast.
 */
package com.lannora.ms.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

public class ChangePasswordActivity extends BaseActivity {

	private CommEditText oldPassword, newPassword, newPasswordRepeat;

	private Button changeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);
		initView();
	}

	private void initView() {
		CommonHeader header = (CommonHeader) findViewById(R.id.header_view);
		header.setText("修改初始密码");
		header.setImageVisiable(false);

		newPassword = (CommEditText) findViewById(R.id.new_password);
		newPasswordRepeat = (CommEditText) findViewById(R.id.new_password_again);
		changeBtn = (Button) findViewById(R.id.changePwd);
		changeBtn.setOnClickListener(clickListener);
	}

	private void changePassword(String newPasswordEnc) {
		WSUser.chagePassword(this, newPasswordEnc, "2",
				new BaseResponseHandler(this, true, "正在修改密码...") {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							// Status "1" means success. Status "2" carries a server message in
							// "msg" that is shown as is, and any other value falls back to the
							// generic change_password_error text.
							if (response.getString("status").equals("1")) {
								// setInitSerPwd(true) runs after clearPreferences, so the flag is
								// written after the clear; MainActivity reads it through
								// getInitSerPwd.
								LocalManager.getInstance(ChangePasswordActivity.this).clearPreferences();
								LocalManager.getInstance(ChangePasswordActivity.this).setInitSerPwd(true);
								// Receivers elsewhere react to this action, so the string
								// "loginout_sucess" must match their filter exactly, spelling
								// included.
								Intent i = new Intent("loginout_sucess");
								sendBroadcast(i);
								CommDialog.showDialog(ChangePasswordActivity.this,"修改成功，请重新登录","确定",new CommDialog.DialogOneCallBack() {
									@Override
									public void callBack(Dialog dialog) {
										// LoginActivity starts only once the dialog button is
										// pressed, and finish removes this screen so Back cannot
										// return to it.
										startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
										finish();
									}
								});
							} else {
								if(response.getString("status").equals("2")){
									ViewUtils.showToast(ChangePasswordActivity.this,response.getString("msg"));
								}else {
									ViewUtils.showToast(
											ChangePasswordActivity.this,
											StringUtils
													.getResource(
															ChangePasswordActivity.this,
															R.string.change_password_error));
								}
							}
						} catch (Exception e) {
							// A missing "status" or "msg" key raises an exception that is caught
							// here, so in that case the user sees no message at all.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A timeout is recognised by the exception's class name inside toString.
						// Only that connect timeout gets the network_timeout text; every other
						// failure shows the fixed retry message.
						if (error.toString().contains(
								"org.apache.http.conn.ConnectTimeoutException")) {
							ViewUtils
									.showToast(
											ChangePasswordActivity.this,
											StringUtils
													.getResource(
															ChangePasswordActivity.this,
															R.string.network_timeout));
						} else {
							ViewUtils.showToast(ChangePasswordActivity.this,
									"初始密码失败，请重试");
						}
					}
				});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String newPasswordText = newPassword.getText().toString();
			String newPasswordRepeatText = newPasswordRepeat.getText()
					.toString();
			// The checks run in order and stop at the first that fails: empty new password, empty
			// repeat, then mismatch after trimming. For example, "abc " and "abc" pass because
			// both trim to "abc".
			if ("".equals(StringUtils.StringTrim(newPasswordText))) {
				Toast.makeText(
						ChangePasswordActivity.this,
						StringUtils.getResource(ChangePasswordActivity.this,
								R.string.old_password_is_null),
						Toast.LENGTH_LONG).show();
			} else if ("".equals(StringUtils.StringTrim(newPasswordRepeatText))) {
				Toast.makeText(
						ChangePasswordActivity.this,
						StringUtils.getResource(ChangePasswordActivity.this,
								R.string.old_password_is_null),
						Toast.LENGTH_LONG).show();
			} else if (!StringUtils.StringTrim(newPasswordText).equals(
					StringUtils.StringTrim(newPasswordRepeatText))) {
				Toast.makeText(
						ChangePasswordActivity.this,
						StringUtils.getResource(ChangePasswordActivity.this,
								R.string.password_not_agreed),
						Toast.LENGTH_LONG).show();
			} else {
				// Only the trimmed text is encrypted, so leading or trailing spaces are never
				// sent.
				String newPasswordEnc = Java3DESUtil
						.encryptThreeDESECB(StringUtils.StringTrim(newPasswordText));
				changePassword(newPasswordEnc);
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void saveLocalUserInfo(String newPasswordEnc) {
		LocalManager.getInstance(this).saveUserPasswordEnc(newPasswordEnc);
	}
}
