/*
 * A settings screen with login and logout, password change, ticket printing and a customer-service
 * call row. onResume reads the stored login status into isLogin and sets the login row's label.
 * The click handler relies on that cached flag, so the password, printing and login rows open
 * LoginActivity while logged out. Logging out, after a confirmation dialog, clears the stored
 * status, opens the login screen and sends the "loginout_sucess" broadcast that the home screen
 * listens for.
 */
package com.lannora.ms.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannora.ms.R;
import com.lannora.ms.activity.ChangePwdSerActivity;
import com.lannora.ms.activity.LoginActivity;
import com.lannora.ms.activity.PrintTicketActivity;
import com.lannora.ms.common.CommDialog;
import com.lannora.ms.common.CommonHeader;
import com.lannora.ms.manager.LocalManager;

public class MyFragment extends Fragment implements View.OnClickListener {
	private TextView loginText;
	/**
	 * Only updated in onResume. Logging out changes the label but not this flag, so it stays true
	 * until the next resume.
	 */
	private boolean isLogin;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_fragment, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CommonHeader header = (CommonHeader) view.findViewById(R.id.header_view);
		header.setText("设置");
		header.setImageVisiable(false);
		RelativeLayout login = (RelativeLayout) view.findViewById(R.id.my_login);
		login.setOnClickListener(this);
		RelativeLayout modPwd = (RelativeLayout) view.findViewById(R.id.modify_pwd);
		modPwd.setOnClickListener(this);
		RelativeLayout telPhone = (RelativeLayout) view.findViewById(R.id.my_telphone);
		telPhone.setOnClickListener(this);
		RelativeLayout priTicket =(RelativeLayout)view.findViewById(R.id.print_ticket);
		priTicket.setOnClickListener(this);
		loginText = (TextView) view.findViewById(R.id.login_text);
    }

	@Override
	public void onClick(View v) {
		// Shared by the branches that build a plain intent.
		Intent login_inIntent;
		switch (v.getId()) {
		
		case R.id.my_login:
			if(isLogin){
            CommDialog.showDialog(getActivity(), "您确定要退出登录吗？", "取消", "确定", new CommDialog.DialogCallBack() {
			   @Override
			public void open(Dialog dialog) {
			       dialog.dismiss();
			       // The status is cleared before the login screen opens and the broadcast goes
			       // out, so receivers reading LocalManager already see the logged-out state.
			       LocalManager.getInstance(getActivity()).setLoginStatus(false);
			       loginText.setText("登录");
			       startActivity(new Intent(getActivity(), LoginActivity.class));
			        Intent i = new Intent("loginout_sucess");
			        getActivity().sendBroadcast(i);
			    }

				@Override
				public void cancle(Dialog dialog) {
					dialog.dismiss();
					
				} });}else{
					login_inIntent = new Intent(getActivity(), LoginActivity.class);
					startActivity(login_inIntent);
				}
			break;
			case R.id.modify_pwd:
				if(isLogin){
				login_inIntent = new Intent(getActivity(), ChangePwdSerActivity.class);
				login_inIntent.putExtra("isMy", true);
				startActivity(login_inIntent);
		        }else{
				login_inIntent = new Intent(getActivity(), LoginActivity.class);
				startActivity(login_inIntent);
		           }
				break;
				case R.id.print_ticket:
					if(isLogin){
					Intent intentP = new Intent(getActivity(),PrintTicketActivity.class);
					startActivity(intentP);
					}else{
						login_inIntent = new Intent(getActivity(), LoginActivity.class);
						startActivity(login_inIntent);	
					}
					break;
		case R.id.my_telphone:
			CommDialog.showDialog(getActivity(), "示例客服电话  4000000000", "取消", "呼叫", new CommDialog.DialogCallBack() {
				@Override
				public void open(Dialog dialog) {
					// ACTION_CALL places the call directly instead of opening the dialer, and it
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
					startActivity(intent);
					dialog.dismiss();
				}
				@Override
				public void cancle(Dialog dialog) {
					 dialog.dismiss();
					
				} });
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume so the label and isLogin follow logins and logouts made on
		// other screens.
		if (LocalManager.getInstance(getActivity()).getLoginStatus()) {
			loginText.setText("安全退出");
			isLogin = true;
		} else {
			loginText.setText("登录");
			isLogin = false;
		}
	}
}
