/*
 * Entry screen that hosts FragmentController in content_frame. On creation it opens LoginActivity
 * when no login is stored, or ChangePasswordActivity when logged in with the initial-password flag
 * still false.
 */
package com.lannora.ms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lannora.ms.R;
import com.lannora.ms.fragment.FragmentController;
import com.lannora.ms.manager.LocalManager;

public class MainActivity extends BaseActivity{

	private FragmentController controller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		boolean isLogin=LocalManager.getInstance(this).getLoginStatus();
		if(isLogin){
			if(!LocalManager.getInstance(this).getInitSerPwd()){
				startActivity(new Intent(MainActivity.this, ChangePasswordActivity.class));
			}
		}else{
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
		}
	}

	private void init() {
		setContentView(R.layout.activity_main);
		
		controller=new FragmentController();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, controller).commit();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is passed to controller.closeWin, and every key-up returns true, so all key-ups
			// are consumed here.
			controller.closeWin();
		}
		return true;
	}
}
