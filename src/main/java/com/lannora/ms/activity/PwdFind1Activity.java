/*
 * First step of password recovery: it checks a phone number with an SMS code. The code button
 * checks the phone format, sends the 3DES-encrypted number with the "find" purpose and, on
 * success, starts a 60-second countdown that disables the button. The next button checks the phone
 * and code again, encrypts both and submits them through the login call with the dynamic-password
 * type. Success moves on to PwdFind2Activity and closes this screen. Countdown ticks run on a
 * Handler whose pending posts are cleared in onDestroy.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lannora.ms.R;
import com.lannora.ms.common.CommEditText;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.constant.Constant;
import com.lannora.ms.utils.CheckPhoneStatus;
import com.lannora.ms.utils.Java3DESUtil;
import com.lannora.ms.utils.StringUtils;
import com.lannora.ms.utils.ViewUtils;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.WSUser;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdFind1Activity extends Activity {
	private CommEditText mPhone, mValid;
	private CommEditText newPasswordRepeat;
	private Button next;
	private TextView validBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_find1_activity);
		
		initView();
	}
	
	private void initView(){
		CommonHeader titleView = (CommonHeader) findViewById(R.id.header_view);
		titleView.setText("找回密码");
		
		mPhone = (CommEditText)findViewById(R.id.user_phone);
		mValid = (CommEditText)findViewById(R.id.user_valid);
		
		validBtn = (TextView)findViewById(R.id.valid_btn);
		validBtn.setOnClickListener(clickListener);
		
		next = (Button)findViewById(R.id.next);
		next.setOnClickListener(clickListener);
	}
	
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.valid_btn:   //获取验证码
				String phone = mPhone.getText().toString().trim();
				// An empty field is reported before the format check, so the user gets the more
				// specific hint.
				if("".equals(phone)){
					Toast.makeText(PwdFind1Activity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}else if(!CheckPhoneStatus.isMobile(phone)){
					Toast.makeText(PwdFind1Activity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
				}else{
					String telPhoneEnc = Java3DESUtil.encryptThreeDESECB(phone);
					getDynamicPasswordSMS(telPhoneEnc);
				}
				break;
			case R.id.next:   //下一步
				// The phone is checked again here because it may have been edited after the code
				// was sent.
				String num = mPhone.getText().toString().trim();
				String code = mValid.getText().toString().trim();
				
				if("".equals(num)){
					Toast.makeText(PwdFind1Activity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					// Leaving the switch here means the code field is not checked while the phone
					// is invalid.
					break;
				}else if(!CheckPhoneStatus.isMobile(num)){
					Toast.makeText(PwdFind1Activity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					break;
				}
				
				if("".equals(code)){
					Toast.makeText(PwdFind1Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else{  //验证
					// Both values are encrypted separately, with the same scheme used for the code
					// request.
					String numEnc = Java3DESUtil.encryptThreeDESECB(num);
					String codeEnc = Java3DESUtil.encryptThreeDESECB(code);
					valid(numEnc, codeEnc);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取动态密码
	 * 
	 * @param telPhoneEnc
	 */
	private void getDynamicPasswordSMS(String telPhoneEnc) {
		WSUser.getDynamicPasswordSMS(this, telPhoneEnc, "find",
				new BaseResponseHandler(this, true, StringUtils.getResource(
						this, R.string.get_dynamic_password).toString()) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							// The countdown starts only on status "1"; status "2" leaves the
							// button usable and shows the server's reason.
							if(response.getString("status").equals("1")){
								renderView();
								ViewUtils.showToast(PwdFind1Activity.this, response.getString("msg"));
							}else if(response.getString("status").equals("2")){
								ViewUtils.showToast(PwdFind1Activity.this, response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ViewUtils.showToast(PwdFind1Activity.this, StringUtils
								.getResource(PwdFind1Activity.this,
										R.string.dynamic_password_send_error));
					}
				});
	}
	
	/**
	 * 验证
	 * @param telPhoneEnc
	 * @param passwordEnc
	 */
	private void valid(String telPhoneEnc, String passwordEnc){
		// Uses the login call with the dynamic-password type and the "find" purpose to check the
		// phone and code pair.
		WSUser.login(this, telPhoneEnc, passwordEnc, Constant.PASSWORD_DYNAMIC, "find", new BaseResponseHandler(this, true, ""){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					if(response.getString("status").equals("1")){  //成功
						Intent intent = new Intent(PwdFind1Activity.this, PwdFind2Activity.class);
						startActivity(intent);
						// finish removes this step from the back stack, so pressing back on the
						// next step does not return here.
						finish();
					}else if(response.getString("status").equals("2")){
						ViewUtils.showToast(PwdFind1Activity.this, response.getString("msg"));
					}else{
						ViewUtils.showToast(PwdFind1Activity.this, StringUtils.getResource(PwdFind1Activity.this, R.string.login_error));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A connect timeout is told apart only by the error's text, since it arrives as a
				// plain Throwable.
				if (error.toString().contains("org.apache.http.conn.ConnectTimeoutException")) {
					ViewUtils.showToast(PwdFind1Activity.this,StringUtils.getResource(PwdFind1Activity.this,R.string.network_timeout));
				}else{
					ViewUtils.showToast(PwdFind1Activity.this,StringUtils.getResource(PwdFind1Activity.this,R.string.request_error));
				}
			}
		});
	}
	
	/**
	 * Created along with the activity on the main thread, so posted ticks run on the UI thread and
	 * may update validBtn.
	 */
	private  Handler handler = new Handler();
	/**
	 * Seconds left in the resend countdown, shared by renderView and its runnable.
	 */
	int num = 60;
	
	private void renderView() {
		// Reset so that a second countdown starts again from 60 instead of from 0.
		num = 60;
		validBtn.setBackgroundResource(R.drawable.btn_gray_bg);
		validBtn.setClickable(false);

		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				num--;
				validBtn.setText(num + "秒后重新获取");
				if (num == 0) {
					validBtn.setText("获取验证码");
					validBtn.setBackgroundResource(R.drawable.btn_red_bg);
					validBtn.setClickable(true);
				} else {
					handler.postDelayed(this, 1000);
				}
			}
		};
		// The first tick runs at once, so the button shows 59 straight away; after 59 more posts
		// one second apart, num reaches 0 and the button is enabled again.
		runnable.run();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the runnable never touches the button of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
}
