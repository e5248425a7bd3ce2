/*
 * Shows a customer's main phone number, passed in as the "main_phone" intent extra, together with
 * a list of child numbers fetched through WSUser.getUserChildPhone. A status of "1" fills the list
 * through ChildPhoneAdapter, and a status of "2" shows the server's "msg" as a toast. The main
 * number is written to the screen only after a successful fetch.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lannora.ms.R;
import com.lannora.ms.adapter.ChildPhoneAdapter;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.utils.ViewUtils;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.ResourceWS;
import com.lannora.ms.ws.WSUser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDetailActivty extends Activity {

	private TextView mainPhone;
	private ListView childContent;
	private String mainPhoneStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_detail_activity);
		initView();
		// Must run after initView, because the success callback writes to the views and reads
		// mainPhoneStr, which initView sets.
		getUserChilePhone();
	}

	private void initView(){
		mainPhoneStr=getIntent().getStringExtra("main_phone");
		CommonHeader header=(CommonHeader) findViewById(R.id.header_view);
		header.setText(getResources().getString(R.string.child_telphone_behind_customer));
		mainPhone=(TextView) findViewById(R.id.user_main_telphone);
		childContent =(ListView) findViewById(R.id.child_content);
	}
	
	/**
	 * 获取客户所有子号码
	 */
	private void getUserChilePhone(){
		WSUser.getUserChildPhone(this, new BaseResponseHandler(this, true, "正在查询用户号码...") {
			@Override
			public void onSuccess(int statusCode, JSONObject content) {
				try {
					// Status values other than "1" and "2" leave the screen unchanged, and a
					// JSONException is only printed.
					if(content.getString("status").equals("1")){
						List<String> childPhone=ResourceWS.getCustomerChildPhone(content);
						setUserChildPhone(childPhone);
					}else if(content.getString("status").equals("2")){
						ViewUtils.showToast(UserInfoDetailActivty.this, content.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 设置客户子号码
	 * @param allTelPhone
	 */
	private void setUserChildPhone(List<String> allTelPhone){
		// Both the main number and the list are filled only here, so a failed or status "2"
		// response leaves both empty.
		mainPhone.setText(mainPhoneStr);
		childContent.setAdapter(new ChildPhoneAdapter(this, allTelPhone));
	}
	
}
