/*
 * Reads the badge count that AppUtil.setBadgeCount has just stored and broadcasts it together with
 * the app's package and its start activity. A launcher that listens for this action uses them to
 * find which icon to mark; a launcher that ignores the broadcast shows nothing.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.content.Intent;

import com.quavalio.powerapp.main.IntroActivity;

/**
 * Shows the unread push count (PREF_BADGE_COUNT) on the launcher icon through the launcher badge
 * broadcast (android.intent.action.BADGE_COUNT_UPDATE, read by Samsung and similar launchers).
 */
public class BadgeHelper {

	public static void applyBadge(Context context) {
		int count = new PrefStore(context).getInt("PREF_BADGE_COUNT", 0);
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", IntroActivity.class.getName());
		context.sendBroadcast(intent);
	}
}
