/*
 * Stand-in for com.tracker.log.LogTracker, a usage-log SDK that can't be had. init() sets the log address the
 * shop's settings give; sendNotiTime() keeps the notification-open time for that address in the preferences
 * file "com.tracker.log" instead of sending it.
 */
package com.tracker.log;

import android.content.Context;
import android.util.Log;

/** Logs notification-open times to the configured log address (singleton). */
public final class LogTracker {

	private static LogTracker instance;

	private String logUrl;
	private boolean debug;

	private LogTracker() {
	}

	public static synchronized LogTracker getInstance() {
		if (instance == null) {
			instance = new LogTracker();
		}
		return instance;
	}

	public void init(Context context, boolean debugMode, String url) {
		debug = debugMode;
		logUrl = url;
	}

	/** Records the time a notification was opened; needs init() first. */
	public void sendNotiTime(Context context, String time) {
		if (logUrl == null) {
			Log.w("LogTracker", "not initialised");
			return;
		}
		context.getSharedPreferences("com.tracker.log", Context.MODE_PRIVATE).edit()
				.putString("log_url", logUrl).putString("noti_time", time).apply();
		if (debug) {
			Log.d("LogTracker", "noti time " + time + " -> " + logUrl);
		}
	}
}
