/*
 * Fades the splash view in over one second and then asks the server for version information. On
 * success the version is stored, and either an update dialog is shown or the app moves to
 * MainActivity; on failure it moves to MainActivity directly. The sequence only starts when a
 * network connection is found, either in onCreate or in a later onResume.
 */
package com.lannora.ms.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lannora.ms.R;
import com.lannora.ms.common.CommDialog;
import com.lannora.ms.entity.Version;
import com.lannora.ms.utils.CheckPhoneStatus;
import com.lannora.ms.version.UpdateVersion;
import com.lannora.ms.ws.BaseResponseHandler;
import com.lannora.ms.ws.ResourceWS;
import com.lannora.ms.ws.WSVersion;

/**
 * 启动界面
 */
public class SplashActivity extends SplashBasisActivity {

	/**
	 * Stays null until initData runs; onResume uses this to start the sequence once the network
	 * becomes available.
	 */
	private AlphaAnimation start_anima;
	private View view;

	/**
	 * Set when the version response is parsed; while it is non-null, every onResume shows the
	 * update dialog again.
	 */
	private Version version = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.splash, null);
		setContentView(view);
		if (CheckPhoneStatus.checkNetworkWithDialog(this)) {
			initData();
		}
	}

	private void initData() {
		start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(1000L);
		view.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateVersion();
			}
		});
	}

	/** 版本更新 **/
	private void updateVersion() {

		WSVersion.updateVersion(getApplicationContext(),
				new BaseResponseHandler(this, false, "") {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// The parsed version is saved first, and checkVersionCode then decides
						// between showing the dialog and redirecting.
						version = ResourceWS.StringToBean(content,Version.class);
						
						 System.out.println("version啊这是version啊........"+version+"..............................................");
						UpdateVersion.instance(getApplicationContext())
								.saveCurrentVersion(version);
						if (UpdateVersion
								.instance(getApplicationContext())
								.checkVersionCode()) {
							showUpdateDialog(version);
						} else {
							redirectTo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// A failed request does not block startup; the app goes on to the main
						// screen.
						redirectTo();
					}
				});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (start_anima == null && CheckPhoneStatus.checkNetWorkStatus(this)) {
			initData();
		}
		// Returning to this screen after a version was received shows the dialog again, so a user
		// who comes back without updating sees it once more.
		if(version!=null){
			showUpdateDialog(version);
		}
	}

	/** 显示版本更新对话框 **/
	private void showUpdateDialog(final Version version) {
		
		String tag = version.getUpdate_tag();
		
		 System.out.println("tag长这样你快看啊........."+tag+"...............");
		
		// With tag "0", the dialog's cancel action closes this activity without opening the main
		// screen. With any other tag, cancelling continues to MainActivity after 500 ms.
		if("0".equals(tag)){
			CommDialog.showDialog(SplashActivity.this, 
					getResources().getString(R.string.update_msg),"退出","确定", 
					new CommDialog.DialogCallBack() {
				
				@Override
				public void open(Dialog dialog) {
					dialog.dismiss();
					UpdateVersion.instance(SplashActivity.this).openWeb(version.getApk_url());
				}
				
				@Override
				public void cancle(Dialog dialog) {
					finish();
				}
			});
		}else{
		CommDialog.showDialog(SplashActivity.this,getResources().getString(R.string.update_msg), new CommDialog.DialogCallBack() {
			
			@Override
			public void open(Dialog dialog) {
				dialog.dismiss();
				UpdateVersion.instance(SplashActivity.this)
						.openWeb(version.getApk_url());
			}
			
			@Override
			public void cancle(Dialog dialog) {
				dialog.dismiss();
				// Redirects 500 ms after the dialog is dismissed, posted through the splash view.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						redirectTo();
					}
				}, 500L);
			}
		});
		}
	}

	/** 跳转 **/
	private void redirectTo() {
		// Finishing removes the splash screen, so pressing back on the main screen does not return
		// here.
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}

}
