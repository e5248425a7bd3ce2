/*
 * Lets the user choose a top-up amount, either from six preset buttons or by typing an amount into
 * a custom field, and then checks the phone number and amount before passing both to
 * CommDialog.showPayOptions. Two fields hold the selection: rechargMoney is the amount as a
 * string, and preView is the preset button currently highlighted, or null when none is.
 * switchRechargMoney is the single place that repaints the buttons and updates preView. Focusing
 * or editing the custom field clears any preset selection, and TextWatcherImp caps the typed
 * amount at MAX_MARK.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lannora.ms.R;
import com.lannora.ms.common.CommDialog;
import com.lannora.ms.common.CommEditText;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.manager.LocalManager;
import com.lannora.ms.utils.ViewUtils;

public class RechargeActivity extends Activity {
	
	
	/**
	 * Ids of the six preset buttons; switchRechargMoney walks this array to reset every button to
	 * its unselected look.
	 */
	int[] IDS = { R.id.btn_10,R.id.btn_30,
			R.id.btn_50, R.id.btn_100, R.id.btn_200, R.id.btn_300 };
	private Button btn_10,btn_30,btn_50,btn_100,btn_200,btn_300;
	private Button rechargBtn ;  //充值
	private CommEditText rechargPhone ;    //需要充值的手机号码
	private CommEditText otherRecharg;
	/**
	 * Starts as "50" to match btn_50, which initView highlights; it becomes "" when the
	 * highlighted preset is tapped again.
	 */
	private String rechargMoney = "50";
	/**
	 * Highlighted preset button, or null when none is highlighted; the submit branch reads the
	 * custom field only when this is null.
	 */
	private View preView;
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_10:
					rechargMoney = "10";
					switchRechargMoney(v);
					break;
				case R.id.btn_30:
					rechargMoney = "30";
					switchRechargMoney(v);
					break;
				case R.id.btn_50:
					rechargMoney = "50";
					switchRechargMoney(v);
					break;
				case R.id.btn_100:
					rechargMoney = "100";
					switchRechargMoney(v);
					break;
				case R.id.btn_200:
					rechargMoney = "200";
					switchRechargMoney(v);
					break;
				case R.id.btn_300:
					rechargMoney = "300";
					switchRechargMoney(v);
					break;
				case R.id.rechar_next:
					String phoneNumber = rechargPhone.getText().toString().trim();
					if("".equals(phoneNumber)){
						ViewUtils.showToast(RechargeActivity.this, "请选择充值号码");
						break;
					}
					if(preView == null && "".equals(otherRecharg.getText())){
						ViewUtils.showToast(RechargeActivity.this, "请选择充值金额");
						break;
					}
					// With no preset highlighted, the amount is taken from the custom field's
					// text.
					if(preView == null && !"".equals(otherRecharg.getText())){
						rechargMoney = otherRecharg.getText().toString();
					}
					// Also catches a preset that was deselected by a second tap, which leaves
					// rechargMoney as "".
					if("".equals(rechargMoney)){
						ViewUtils.showToast(RechargeActivity.this, "请选择充值金额");
						break;
					}
					// Any trimmed number shorter than 11 characters is rejected, for example a
					// 10-character entry.
					if(rechargPhone.getText().toString().trim().length() < 11){
						Toast.makeText(RechargeActivity.this, "输入号码位数不正确", Toast.LENGTH_LONG).show();
						break;
					}
					CommDialog.showPayOptions(RechargeActivity.this, "-1", phoneNumber,
							null, rechargMoney);
					break;
			}
		}
	};
	
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				switchRechargMoney(null);
			}
		}
	};

	/**
	 * Lower bound for a typed amount; setting either bound to -1 turns off the checks in
	 * TextWatcherImp.
	 */
	private int MIN_MARK = 10 ;
	
	private int MAX_MARK = 500 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_activity);
		initView();
	}

	private void initView() {
		CommonHeader header = (CommonHeader) findViewById(R.id.header_view);
		header.setText(this.getResources().getString(R.string.rechar));
		rechargPhone = (CommEditText)findViewById(R.id.recharg_phone);
		// When logged in, the stored user phone number is prefilled as the number to top up.
		boolean isLogin = LocalManager.getInstance(this).getLoginStatus();
		if(isLogin){
			rechargPhone.setText(LocalManager.getInstance(this).getUserTelPhone());
		}
		btn_10 = (Button)findViewById(R.id.btn_10);
		btn_10.setOnClickListener(clickListener);
		btn_30 = (Button)findViewById(R.id.btn_30);
		btn_30.setOnClickListener(clickListener);
		btn_50 = (Button)findViewById(R.id.btn_50);
		btn_50.setOnClickListener(clickListener);
		btn_100 = (Button)findViewById(R.id.btn_100);
		btn_100.setOnClickListener(clickListener);
		btn_200 = (Button)findViewById(R.id.btn_200);
		btn_200.setOnClickListener(clickListener);
		btn_300 = (Button)findViewById(R.id.btn_300);
		btn_300.setOnClickListener(clickListener);
		rechargBtn = (Button)findViewById(R.id.rechar_next);
		rechargBtn.setOnClickListener(clickListener);
		otherRecharg = (CommEditText)findViewById(R.id.other_recharg);
		otherRecharg.setOnFocusChangeListener(focusChangeListener);
		otherRecharg.addTextChangedListener(new TextWatcherImp());
		
		// The initial highlight and preView match the default rechargMoney of "50", so submitting
		// straight away charges 50.
		btn_50.setBackgroundResource(R.color.red);
		btn_50.setTextColor(getResources().getColor(R.color.white));
		preView = btn_50;
	}
	
	/**
	 * Resets all six buttons, then applies the tapped one: a null v only clears preView and leaves
	 * rechargMoney as it was. Tapping the already highlighted button deselects it and empties
	 * rechargMoney. Tapping any other button highlights it. Example: with 50 selected, tapping 100
	 * sets rechargMoney to "100" in onClick and makes btn_100 the preView; tapping 100 again sets
	 * rechargMoney to "" and preView to null.
	 */
	private void switchRechargMoney(View v){
		for (int i = 0; i < IDS.length; i++) {
			Button btn = (Button) findViewById(IDS[i]);
			btn.setBackgroundResource(R.drawable.recharger_money_selecter_bg);
			btn.setTextColor(getResources().getColor(R.color.text_subhead));
		}
		if(v!=null){
			if(preView == v){
				v.setBackgroundResource(R.drawable.recharger_money_selecter_bg);
				((Button)v).setTextColor(getResources().getColor(R.color.text_subhead));
				preView = null;
				rechargMoney = "";
			}else{
				// The field is cleared before highlighting because clearing notifies
				// TextWatcherImp, which calls switchRechargMoney(null) and resets the buttons and
				// preView; highlighting afterwards keeps the new choice.
				otherRecharg.setText("");
				v.setBackgroundResource(R.color.red);
				((Button)v).setTextColor(getResources().getColor(R.color.white));
				preView = v;
			}
		}else{
			preView = null;
		}
	}
	
	class TextWatcherImp implements TextWatcher{

		/**
		 * Text as it was before the latest edit, restored by afterTextChanged when the new text
		 * starts with "0".
		 */
		String temp = "" ;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switchRechargMoney(null);
			// start > 1 means the edit begins at index 2 or later, which is the third character
			// onward. Example: typing "600" parses to 600, which is above 500, so the field is
			// reset to "500".
			if (start > 1&&MIN_MARK!=-1&&MAX_MARK!=-1) {
					int num = Integer.parseInt(s.toString());
					if (num > MAX_MARK) {
						String s1 = String.valueOf(MAX_MARK);
						otherRecharg.setText(s1);
					}else if (num < MIN_MARK) {
						String s1 = String.valueOf(MIN_MARK);
					
					}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s.toString();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if(s==null||s.equals("")){
				return;
			}
			
			// A leading zero rolls the field back to the previous text; typing "0" into an empty
			// field restores "".
			if (s.toString().startsWith("0")) {
				otherRecharg.setText(temp);
			}
			int markVal = 0 ;
			if (MIN_MARK!=-1&&MAX_MARK!=-1) {
				// Text that does not parse leaves markVal at 0, so no cap is applied.
				try {
					markVal = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
				}
				// Setting the field to "500" runs the watcher again; 500 is not above MAX_MARK, so
				// it does not repeat.
				if (markVal > MAX_MARK) {
					Toast.makeText(getBaseContext(), "大于" + MAX_MARK + "元", Toast.LENGTH_SHORT).show();
					otherRecharg.setText(String.valueOf(MAX_MARK));
				}
			}
		}
	}

}
