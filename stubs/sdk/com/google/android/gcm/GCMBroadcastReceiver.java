/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver from Google's gcm.jar (not obtainable): receives the
 * push service's c2dm RECEIVE / REGISTRATION broadcasts and hands them to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes push-service broadcasts on to the app's push service. */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// gcm.jar's receiver also sets RESULT_OK on the broadcast; this stub sets no result.
		GCMBaseIntentService.runIntentInService(context, new Intent(intent));
	}
}
