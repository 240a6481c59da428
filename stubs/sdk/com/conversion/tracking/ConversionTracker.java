/*
 * Stand-in for com.conversion.tracking.ConversionTracker, an ad-conversion tracking SDK that can't be had.
 * It keeps the page visits attributed to a campaign key (rkey) in its preferences file
 * "com.conversion.tracking" instead of sending them to the vendor.
 */
package com.conversion.tracking;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

/** Records page views for the current campaign key (singleton). */
public final class ConversionTracker {

	private static ConversionTracker instance;

	private ConversionTracker() {
	}

	public static synchronized ConversionTracker getInstance() {
		if (instance == null) {
			instance = new ConversionTracker();
		}
		return instance;
	}

	/** Counts a visit of url for the campaign key rkey; without a key there is nothing to attribute. */
	public void trackPage(Activity activity, String rkey, String url) {
		if (rkey == null || rkey.isEmpty()) {
			return;
		}
		SharedPreferences prefs = activity.getSharedPreferences("com.conversion.tracking", Activity.MODE_PRIVATE);
		prefs.edit().putString("rkey", rkey).putString("last_url", url)
				.putInt("pages_" + rkey, prefs.getInt("pages_" + rkey, 0) + 1).apply();
		Log.d("ConversionTracker", "page " + url);
	}
}
