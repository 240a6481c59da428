package com.quavalio.powerapp.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {
	
	final MainActivity activity;

	ReloadReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any received broadcast refreshes the badge. The intent contents are not read.
		activity.updateBadge(true, true);
	}

}
