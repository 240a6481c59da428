package com.quavalio.powerapp.offlinepush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.quavalio.powerapp.push.util.AppConfig;

/**
 * Process-wide singleton holding the server settings and the periodic location alarm.
 */
public class OfflinePushManager {
	
	private static OfflinePushManager instance = new OfflinePushManager();	
	/**
	 * Set by startMonitoring and cleared by stopMonitoring; scheduleAlarm does nothing while it is false.
	 */
	private boolean alarmEnabled;
	private String baseUrl;
	private String adminId;
	
	private OfflinePushManager() {
	
	}
	
	public static OfflinePushManager getInstance() {
		return instance;
	}
	
	public void scheduleAlarm(Context context) {
		if(alarmEnabled) {
			Intent intent = new Intent(context, PushAlarmReceiver.class);
			// Request code 0 and the same intent as in cancelAlarm, so both refer to one
			// PendingIntent. Scheduling again replaces the existing alarm instead of adding a
			// second one.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The first run is now, then roughly every 300000 ms (5 minutes). RTC does not wake
			// the device, so runs can wait until it is awake.
			am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 300000L, sender);
		}
	}
	
	/**
	 * True when either GPS or network location is enabled.
	 */
	public boolean isLocationEnabled(Activity activity) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	String getBaseUrl() {
		return baseUrl;
	}
	
	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, PushAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	String getAdminId() {
		return adminId;
	}

	/**
	 * Turns the location push on: false when no location provider is enabled; otherwise takes
	 * the server settings from AppConfig, fetches the shop data and starts the alarm.
	 */
	public boolean startMonitoring(Activity activity) {
		if (!isLocationEnabled(activity)) {
			return false;
		}
		baseUrl = AppConfig.serverUrl;
		adminId = AppConfig.adminId;
		alarmEnabled = true;
		new OfflinePushTask(activity.getApplicationContext()).execute();
		scheduleAlarm(activity);
		return true;
	}

	/** Turns the location push off and cancels the alarm. */
	public void stopMonitoring(Activity activity) {
		alarmEnabled = false;
		cancelAlarm(activity);
	}
}
