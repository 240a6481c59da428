/*
 * Stand-in for com.b.a.h, the entry class of an obfuscated analytics SDK that could not be identified or had.
 * It keeps what a session tracker records (device, shop, session start and end, push opens) in its own
 * preferences file "com.b.a" instead of sending it to the vendor.
 */
package com.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Analytics session tracker (singleton). */
public final class h {

	private static final String TAG = "Analytics";
	private static h instance;

	private boolean debug;

	private h() {
	}

	/** The tracker instance. */
	public static synchronized h a() {
		if (instance == null) {
			instance = new h();
		}
		return instance;
	}

	/** Turns debug logging on or off. */
	public void a(boolean debugMode) {
		debug = debugMode;
	}

	/** Starts a session for this device and shop; launchTime is the app's stored launch time. */
	public void a(Context context, boolean debugMode, String deviceId, String phone, String shopId, String code, String launchTime) {
		debug = debugMode;
		SharedPreferences prefs = prefs(context);
		prefs.edit().putString("device_id", deviceId).putString("phone", phone).putString("shop_id", shopId)
				.putString("code", code).putString("launch_time", launchTime)
				.putLong("session_start", System.currentTimeMillis())
				.putInt("session_count", prefs.getInt("session_count", 0) + 1).apply();
		log("session start " + shopId + " " + code + " launch " + launchTime);
	}

	/** Records that the user opened the app from a push notification. */
	public void a(Context context, String userId) {
		SharedPreferences prefs = prefs(context);
		prefs.edit().putString("user_id", userId).putInt("push_open_count", prefs.getInt("push_open_count", 0) + 1).apply();
		log("push open by " + userId);
	}

	/** Ends the session: stores its length in seconds with the user and the tracking id. */
	public void a(Context context, boolean debugMode, String userId, String trackingId) {
		debug = debugMode;
		SharedPreferences prefs = prefs(context);
		long start = prefs.getLong("session_start", 0);
		long staySeconds = start > 0 ? (System.currentTimeMillis() - start) / 1000 : 0;
		prefs.edit().putString("user_id", userId).putString("tracking_id", trackingId).putLong("last_stay_seconds", staySeconds).apply();
		log("session end " + trackingId + " after " + staySeconds + " s");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.b.a", Context.MODE_PRIVATE);
	}

	private void log(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}
}
