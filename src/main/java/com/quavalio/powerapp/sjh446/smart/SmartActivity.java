package com.quavalio.powerapp.sjh446.smart;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by SmartService while the screen is off to bring the app's process back; it shows
 * nothing and closes at once.
 */
public class SmartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
