/*
 * Runnable that PushConfirmTask posts two seconds after a confirmed push with no URL; it opens
 * PushHistoryActivity from the owning LinkLoadTask's context.
 */
package com.quavalio.powerapp.push.util;

import android.content.Intent;

import com.quavalio.powerapp.main.PushHistoryActivity;

class OpenHistoryTask implements Runnable {

	final PushConfirmTask pushConfirmTask;

	OpenHistoryTask(PushConfirmTask pushConfirmTask) {
		this.pushConfirmTask = pushConfirmTask;
	}

	@Override
	public void run() {
		Intent intent = new Intent(pushConfirmTask.owner.context, PushHistoryActivity.class);
		pushConfirmTask.owner.context.startActivity(intent);
	}

}
