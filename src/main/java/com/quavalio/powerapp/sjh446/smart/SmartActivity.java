/*
 * Builds its whole screen in code from one centred, tappable text view, so it needs no layout
 * resource.
 */
package com.quavalio.powerapp.sjh446.smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavalio.powerapp.main.IntroActivity;
import com.quavalio.powerapp.main.R;

/**
 * Opened by SmartService while the screen is off: a plain screen over the lock screen with the shop app's
 * name; a tap opens the app and closes this screen.
 */
public class SmartActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This flag lets the window show above the keyguard instead of only after the phone is
		// unlocked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		TextView name = new TextView(this);
		name.setText(R.string.app_name);
		name.setTextSize(24);
		name.setGravity(Gravity.CENTER);
		name.setOnClickListener(this);
		setContentView(name);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, IntroActivity.class));
		// Finishing after starting IntroActivity keeps this screen out of the back stack, so Back
		// from the app does not return to it.
		finish();
	}
}
