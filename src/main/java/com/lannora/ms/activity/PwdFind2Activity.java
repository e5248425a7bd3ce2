/*
 * Second step of password recovery: it reads a new password twice and, when both are non-empty and
 * equal, sends the 3DES-encrypted value to the password change call with type "2". On success the
 * server message appears in a one-button dialog whose callback closes the screen. Status "2" shows
 * the server's message, and any other status shows a generic error. The failure handler adds a
 * toast only for a connect timeout.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lannora.ms.R;
import com.lannora.ms.common.CommDialog;
import com.lannora.ms.common.CommEditText;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.utils.Java3DESUtil;
import com.lannora.ms.utils.StringUtils;
import com.lannora.ms.utils.ViewUtils;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.WSUser;

import org.json.JSONObject;

public class PwdFind2Activity extends Activity {
	private CommEditText newPassword;
	private CommEditText newPasswordAgain;
	private Button changeBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_find2_activity);
		
		initView();
	}

	private void initView(){
		CommonHeader titleView = (CommonHeader) findViewById(R.id.header_view);
		titleView.setText("找回密码");
		
		newPasswordAgain = (CommEditText)findViewById(R.id.new_password_again);
		newPassword = (CommEditText)findViewById(R.id.new_password);
		
		changeBtn = (Button)findViewById(R.id.submit);
		changeBtn.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener is attached only to the submit button, so it does not switch on the
			// view id.
			String newPwd = newPassword.getText().toString().trim();
			String newPwdAgain = newPasswordAgain.getText().toString().trim();
			// Checks run in order: empty first field, empty second field, then mismatch; the first
			// that fails shows a toast and nothing is sent. Example: "abc" and "abc " both trim to
			// "abc" and count as equal.
			if ("".equals(newPwd)) {
				Toast.makeText(PwdFind2Activity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
			} else if ("".equals(newPwdAgain)) {
				Toast.makeText(PwdFind2Activity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
			} else if (!newPwd.equals(newPwdAgain)) {
				Toast.makeText(
						PwdFind2Activity.this,
						StringUtils.getResource(PwdFind2Activity.this,
								R.string.password_not_agreed),
						Toast.LENGTH_SHORT).show();
			} else {
				// Only the first field is sent, since it equals the second at this point.
				String newPwdValue = Java3DESUtil.encryptThreeDESECB(newPwd);
				changePassword(newPwdValue);
			}
		}
	};
	
	/**
	 * 重置密码
	 * 
	 * @param newPasswordEnc 加密后的新密码
	 */
	private void changePassword( String newPasswordEnc) {
		WSUser.chagePassword(this, newPasswordEnc,"2",new BaseResponseHandler(
				this, true, "正在重置密码...") {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					if(response.getString("status").equals("1")){
						// finish waits for the dialog's button so the user reads the message
						// before the screen closes.
						CommDialog.showDialog(PwdFind2Activity.this, response.getString("msg"), "确定", new CommDialog.DialogOneCallBack() {
							@Override
							public void callBack(Dialog dialog) {
								finish();
							}
						});
					}else if(response.getString("status").equals("2")){
						ViewUtils.showToast(PwdFind2Activity.this, response.getString("msg"));
					}else{
						ViewUtils.showToast(PwdFind2Activity.this, StringUtils.getResource(PwdFind2Activity.this, R.string.change_password_error));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The timeout is detected from the error's text; other failures add no toast in
				// this override.
				if (error.toString().contains("org.apache.http.conn.ConnectTimeoutException")) {
					ViewUtils.showToast(PwdFind2Activity.this,StringUtils.getResource(PwdFind2Activity.this,R.string.network_timeout));
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	}
	
	
}
