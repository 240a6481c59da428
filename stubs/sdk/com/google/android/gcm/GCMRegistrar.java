/*
 * Stand-in for com.google.android.gcm.GCMRegistrar from Google's gcm.jar (GCM client helper; not obtainable,
 * and the GCM service is shut down). The push service is simulated in the app process: register() issues a
 * registration token (kept in the "com.google.android.gcm" preferences, reused for the same senders) and
 * delivers it to the app's GCMIntentService in a REGISTRATION intent, as GCM did through the broadcast receiver.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/** Registers the app with the (stand-in) push service and checks the device and manifest set-up. */
public final class GCMRegistrar {

	static final String TAG = "GCMRegistrar";
	static final String PREFS_NAME = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String PROPERTY_SENDERS = "senderIds";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException on devices without push support (API level below 8). */
	public static void checkDevice(Context context) {
		// gcm.jar also throws when the com.google.android.gsf package is missing; this stub checks
		// only the API level.
		if (android.os.Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + android.os.Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the package's C2D_MESSAGE permission and
	 * receivers in this package for the REGISTRATION and RECEIVE actions.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permissionName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
		checkReceiver(context, GCMBaseIntentService.ACTION_REGISTRATION);
		checkReceiver(context, GCMBaseIntentService.ACTION_RECEIVE);
	}

	private static void checkReceiver(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers == null || receivers.isEmpty()) {
			throw new IllegalStateException("No receivers for action " + action);
		}
	}

	/**
	 * Registers for the given senders. The token stays the same while the senders stay the same; the result
	 * reaches the app's GCMIntentService.onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		String senders = String.join(",", senderIds);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String regId = prefs.getString(PROPERTY_REG_ID, "");
		// Unlike gcm.jar, which sends a REGISTER request and later receives the id from the
		// service, this stub makes a random id locally and delivers it at once.
		if (regId.isEmpty() || !senders.equals(prefs.getString(PROPERTY_SENDERS, ""))) {
			regId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PROPERTY_REG_ID, regId).putString(PROPERTY_SENDERS, senders).apply();
		}
		Log.v(TAG, "Registering app " + context.getPackageName() + " of senders " + senders);
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		GCMBaseIntentService.runIntentInService(context, intent);
	}
}
