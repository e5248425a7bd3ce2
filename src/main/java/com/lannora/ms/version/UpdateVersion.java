/*
 * A lazy singleton, bound to the application context, that keeps the last Version the server
 * reported. checkVersionCode compares that version's code with the installed package's code.
 * openWeb opens a URL, such as the apk address, in an outside viewer. saveCurrentVersion must be
 * called first, or every check returns false.
 */
package com.lannora.ms.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lannora.ms.entity.Version;

/**
 * Compares the server's latest version with the installed one and opens the download.
 */
public class UpdateVersion {

	private static UpdateVersion updateVersion = null;

	private Context mContext;
	private Version currentVersion;

	private UpdateVersion(Context context) {
		this.mContext = context;
	}

	public static UpdateVersion instance(Context context) {
		if (null == updateVersion) {
			// Only the application context is kept, so the singleton holds no activity.
			updateVersion = new UpdateVersion(context.getApplicationContext());
		}
		return updateVersion;
	}

	public void saveCurrentVersion(Version version) {
		this.currentVersion = version;
	}

	/**
	 * @return true when the saved version is newer than the installed one
	 */
	public boolean checkVersionCode() {
		if (currentVersion == null) {
			return false;
		}
		try {
			int installed = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Only a strictly greater code counts: server 12 against installed 11 gives true, and
			// 12 against 12 gives false.
			return currentVersion.getVersionCode() > installed;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void openWeb(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is required because startActivity is called from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
