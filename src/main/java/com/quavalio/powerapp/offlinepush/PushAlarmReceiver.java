/*
 * On each alarm broadcast, creates a new LocationService object, initialises it with the
 * receiver's context and starts updates, whose first fix drives the shop check.
 */
package com.quavalio.powerapp.offlinepush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushAlarmReceiver extends BroadcastReceiver {

	private Context context;
	private LocationTracker locationTracker;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		locationTracker = new LocationService();
		locationTracker.init(this.context);
		locationTracker.start();
	}
}
