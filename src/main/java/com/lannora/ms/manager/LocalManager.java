/*
 * Keeps the app's login-related values in one private SharedPreferences file named by packageName,
 * through a single instance handed out by getInstance. Each setter opens an editor, puts one or
 * more keys and commits. Each getter reads the same file and falls back to an empty string or
 * false. Phone and password are stored in the form the caller passes, and only getUserTelPhone
 * runs the stored phone through Java3DESUtil before returning it. The two clear methods reset only
 * some keys, so the other values survive them.
 */
package com.lannora.ms.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannora.ms.utils.Java3DESUtil;

/**
 * 本地数据管理
 * 
 * 
 */
public class LocalManager {

	/**
	 * Key for the login flag, shared by getLoginStatus, setLoginStatus and clearPreferences; the
	 * next two constants play the same role for their own flags.
	 */
	public static final String LOGIN_STATUS = "login_status";
	
	public static final String TELECOM_STATUS = "telecom_status";
	
	public static final String INIT_SERPWD = "init_serpwd";

	public static final String packageName = "com.lannora.huax.telecom";
	private Context mContext;
	private static LocalManager localManager = null;

	/**
	 * LocalManager
	 * 
	 * @param context
	 */
	private LocalManager(Context context) {
		this.mContext = context;
	}

	/**
	 * getInstance
	 * 
	 * @param context
	 * @return
	 */
	public static LocalManager getInstance(Context context) {
		// Only the first call builds the instance, so the context passed then is the one every
		// later call uses; contexts passed afterwards are ignored.
		if (null == localManager) {
			localManager = new LocalManager(context);
		}
		return localManager;
	}

	/**
	 * saveUserPreferences
	 * 
	 * @param telPhoneEnc
	 * @param passwordEnc
	 */
	public void saveUserPreferences(String telPhoneEnc, String passwordEnc) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		// Both values go through one editor and one commit, so they are written together; these
		// key strings are shared with the single-value savers and getters and must change with
		// them.
		editor.putString("user_telphone", telPhoneEnc);
		editor.putString("user_password", passwordEnc);
		// commit writes before returning, so a getter called right after sees the new value; its
		// boolean result is not checked.
		editor.commit();
	}

	/**
	 * setAssess
	 * @param flag
	 */
	public void setAssess(String flag) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("assessment", flag);
		editor.commit();
	}
	
	/**
	 * getAssess
	 * 
	 * @return
	 */
	public String getAssess() {
		SharedPreferences preferences = getSharedPreferences();
		// Returns an empty string when no flag was ever saved.
		return preferences.getString("assessment", "");
	}

	/**
	 * saveUserTelPhoneEnc
	 * 
	 * @param telPhoneEnc
	 */
	public void saveUserTelPhoneEnc(String telPhoneEnc) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_telphone", telPhoneEnc);
		editor.commit();
	}
	
	/**
	 * 获取登录状态
	 * @return
	 */
 	public boolean getLoginStatus() {
		SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(LOGIN_STATUS, false);
	}
	
	/**
	 * 设置登录状态
	 * 
	 * @param status
	 *            boolean
	 */
 	public void setLoginStatus(boolean status) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(LOGIN_STATUS, status);
		editor.commit();
	}
	
	
	/**
	 * getTelecom
	 * @return
	 */
 	public boolean getTelecom() {
		SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(TELECOM_STATUS, false);
	}
	
	/**
	 * setTelecom
	 * 
	 * @param status
	 *            boolean
	 */
 	public void setTelecom(boolean status) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(TELECOM_STATUS, status);
		editor.commit();
	}
 	
 	
 	/**
	 * getInitSerPwd
	 * @return
	 */
 	public boolean getInitSerPwd() {
		SharedPreferences preferences = getSharedPreferences();
		return preferences.getBoolean(INIT_SERPWD, false);
	}
	
	/**
	 * setInitSerPwd
	 * @param status
	 */
 	public void setInitSerPwd(boolean status) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(INIT_SERPWD, status);
		editor.commit();
	}
	
	/**
	 * saveUserPasswordEnc
	 * 
	 * @param passwordEnc
	 */
	public void saveUserPasswordEnc(String passwordEnc) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_password", passwordEnc);
		editor.commit();
	}

	/**
	 * getSharedPreferences
	 * 
	 * @return
	 */
	private SharedPreferences getSharedPreferences() {
		// Every accessor calls this afresh rather than caching the object; MODE_PRIVATE limits the
		// file to this app.
		return mContext.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
	}

	/**
	 * clearPreferences
	 */
	public void clearPreferences() {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		// Only the login and telecom flags are reset; the stored phone, password, init flag and
		// assessment remain.
		editor.putBoolean(LOGIN_STATUS, false);
		editor.putBoolean(TELECOM_STATUS, false);
		editor.commit();
	}

	/**
	 * clearUserPreferences
	 */
	public void clearUserPreferences() {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		// The password is overwritten with an empty string rather than removed, so
		// getUserPasswordEnc then returns the same empty string as when nothing was stored; the
		// phone is kept.
		editor.putString("user_password", "");
		editor.commit();
	}

	/**
	 * getUserTelPhone
	 * 
	 * @return
	 */
	public String getUserTelPhone() {
		String telPhone = getSharedPreferences().getString("user_telphone", "");
		// With no stored phone, the empty default is what gets passed to the decrypt call.
		String telPhoneDec = Java3DESUtil.decryptThreeDESECB(telPhone);
		return telPhoneDec;
	}

	/**
	 * getUserTelPhoneEnc
	 * 
	 * @return
	 */
	public String getUserTelPhoneEnc() {
		return getSharedPreferences().getString("user_telphone", "");
	}

	/**
	 * getUserPasswordEnc
	 * 
	 * @return
	 */
	public String getUserPasswordEnc() {
		return getSharedPreferences().getString("user_password", "");
	}
}
