/*
 * Stand-in for com.crm.sdk.CrmManager, a CRM SDK that can't be had. It keeps the app/device report and the
 * push-open counts in its preferences file "com.crm.sdk" instead of sending them to the CRM vendor.
 */
package com.crm.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Reports app information and push opens to the CRM (singleton). */
public final class CrmManager {

	private static CrmManager instance;

	private CrmManager() {
	}

	public static synchronized CrmManager getInstance() {
		if (instance == null) {
			instance = new CrmManager();
		}
		return instance;
	}

	/** Records the app and device information of this install for the shop and push sender. */
	public void sendAppInfo(Context context, boolean debug, String appInfo, String deviceInfo, String shopId, String senderId, String date) {
		prefs(context).edit().putString("app_info", appInfo).putString("device_info", deviceInfo)
				.putString("shop_id", shopId).putString("sender_id", senderId).putString("sent_at", date).apply();
		if (debug) {
			Log.d("CrmManager", "app info " + shopId + " at " + date);
		}
	}

	/** Counts an open of the push with this key. */
	public void sendPushOpen(Context context, String pushKey) {
		SharedPreferences prefs = prefs(context);
		prefs.edit().putInt("push_open_" + pushKey, prefs.getInt("push_open_" + pushKey, 0) + 1).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.crm.sdk", Context.MODE_PRIVATE);
	}
}
