/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService from Google's gcm.jar (not obtainable). Same
 * contract: an IntentService that turns the push service's intents into onMessage / onRegistered /
 * onUnregistered / onError calls on the app's subclass.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

/** Base of the app's push service: dispatches push messages and registration results. */
public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/** The sender ids the app registers with; the app overrides this. */
	protected String[] getSenderIds(Context context) {
		// This stub always throws. gcm.jar returns the ids passed to its String... constructor and
		// throws only when none were given.
		throw new IllegalStateException("sender id must be set on constructor");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (registrationId != null) {
				context.getSharedPreferences(GCMRegistrar.PREFS_NAME, Context.MODE_PRIVATE).edit()
						.putString(GCMRegistrar.PROPERTY_REG_ID, registrationId).apply();
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				context.getSharedPreferences(GCMRegistrar.PREFS_NAME, Context.MODE_PRIVATE).edit()
						.remove(GCMRegistrar.PROPERTY_REG_ID).apply();
				onUnregistered(context, unregistered);
			} else {
				onError(context, error);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		} else {
			Log.w(GCMRegistrar.TAG, "Unknown intent action: " + action);
		}
	}

	/**
	 * Hands a push-service intent to the app's push service: the declared service named
	 * &lt;package&gt;.GCMIntentService, or else the declared service whose class is called GCMIntentService
	 * (this app keeps it in another package than its application id).
	 */
	static void runIntentInService(Context context, Intent intent) {
		// gcm.jar starts exactly the class name it is given and holds a wake lock while the
		// service runs. This stub searches the declared services and takes no wake lock.
		String className = context.getPackageName() + ".GCMIntentService";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			if (info.services != null) {
				String found = null;
				for (ServiceInfo service : info.services) {
					if (service.name.equals(className)) {
						found = service.name;
						break;
					}
					if (service.name.endsWith(".GCMIntentService")) {
						found = service.name;
					}
				}
				if (found != null) {
					className = found;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(GCMRegistrar.TAG, "Package not found: " + context.getPackageName());
		}
		intent.setClassName(context, className);
		context.startService(intent);
	}
}
