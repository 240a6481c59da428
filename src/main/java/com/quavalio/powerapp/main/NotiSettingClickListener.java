/*
 * Finishes push history with RESULT_OK and the boolean extra isNotiSettingY set to true; acting on
 * it is left to MainActivity's result handling.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The "notifications are off" icon in push history: returns to MainActivity asking it to open
 * the notification settings.
 */
class NotiSettingClickListener implements View.OnClickListener {
	final PushHistoryActivity activity;

	NotiSettingClickListener(PushHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("isNotiSettingY", true));
		activity.finish();
	}
}
