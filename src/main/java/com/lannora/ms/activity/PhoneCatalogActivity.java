/*
 * Shows the phone_catalog_activity layout and does nothing else.
 */
package com.lannora.ms.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lannora.ms.R;

public class PhoneCatalogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_catalog_activity);
	}
}
