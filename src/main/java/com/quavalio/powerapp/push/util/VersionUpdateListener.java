/*
 * The OK listener of StartupTask's update dialog: it builds the store link from the running
 * package name, opens it, then finishes the activity.
 */
package com.quavalio.powerapp.push.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK on the "new version" dialog: opens the app's store page and closes the app screen.
 */
class VersionUpdateListener implements DialogInterface.OnClickListener {

	final StartupTask task;

	VersionUpdateListener(StartupTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + task.activity.getPackageName()));
		// NEW_TASK lets the store open as its own task while this activity finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		task.activity.startActivity(intent);
		task.activity.finish();
	}
}
