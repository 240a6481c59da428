/*
 * StartupTask binds it as a dialog button listener; it dismisses the dialog first, then finishes
 * the task's activity.
 */
package com.quavalio.powerapp.push.util;

import android.content.DialogInterface;

/**
 * OK on the "service restricted" dialog (service end date passed): closes the app screen.
 */
class ServiceLimitListener implements DialogInterface.OnClickListener {

	final StartupTask task;

	ServiceLimitListener(StartupTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		task.activity.finish();
	}
}
