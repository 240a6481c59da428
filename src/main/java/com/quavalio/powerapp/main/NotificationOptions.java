/*
 * Holds four flags that the caller sets; applyTo then turns them into notification defaults and
 * may wake the screen.
 */
package com.quavalio.powerapp.main;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.quavalio.powerapp.push.util.AppUtil;

/**
 * The user's notification settings (LED, vibration, sound, screen on) applied to a push
 * notification.
 */
class NotificationOptions {
	final Context context;
	boolean ledEnabled;
	boolean vibrationEnabled;
	boolean soundEnabled;
	boolean screenEnabled;

	NotificationOptions(Context context) {
		this.context = context;
	}

	NotificationCompat.Builder applyTo(Context context, NotificationCompat.Builder builder) {
		// The flags are OR-ed into one mask; for example, LED plus sound gives DEFAULT_LIGHTS |
		// DEFAULT_SOUND, and all flags off gives 0, meaning no default light, vibration or sound.
		int defaults = 0;
		if (ledEnabled) defaults |= Notification.DEFAULT_LIGHTS;
		if (vibrationEnabled) defaults |= Notification.DEFAULT_VIBRATE;
		if (soundEnabled) defaults |= Notification.DEFAULT_SOUND;
		builder.setDefaults(defaults);
		if (screenEnabled) {
			// Uses the context argument, not the field, and wakes the screen at once, while the
			// notification is still being built.
			AppUtil.wakeScreen(context);
		}
		return builder;
	}
}
