/*
 * A broadcast receiver bound to one MainActivity instance. Every delivery makes that activity
 * refresh its badge through updateBadge with both flags true.
 */
package com.quavalio.powerapp.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PushBadgeReceiver extends BroadcastReceiver {
	
	final MainActivity activity;

	PushBadgeReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any received broadcast refreshes the badge. The intent contents are not read.
		activity.updateBadge(true, true);
	}

}
