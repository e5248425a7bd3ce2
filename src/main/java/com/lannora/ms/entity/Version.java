package com.lannora.ms.entity;

/**
 * The latest app version the server offers: its version code, update tag ("0" forces the update)
 * and the address of the apk.
 */
public class Version {

	private int versionCode;
	private String update_tag;
	private String apk_url;

	public int getVersionCode() {
		return versionCode;
	}

	public String getUpdate_tag() {
		return update_tag;
	}

	public String getApk_url() {
		return apk_url;
	}
}
