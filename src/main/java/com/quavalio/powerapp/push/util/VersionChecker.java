/*
 * Runs as a thread that reads the advertised version from AppConfig.settings and writes the result
 * back into AppConfig fields that other code reads.
 */
package com.quavalio.powerapp.push.util;

/**
 * Compares the installed version (digits without dots) with the version the shop server
 * advertises (settings android_version) and records both and the outcome in AppConfig
 * (currentVersion, storeVersion, needUpdate) for the menu's version row.
 */
public class VersionChecker extends Thread {

	final StartupTask task;
	private final String versionDigits;

	public VersionChecker(StartupTask task, String versionDigits) {
		this.task = task;
		this.versionDigits = versionDigits;
	}

	@Override
	public void run() {
		String storeVersion = AppConfig.settings.get(AppConfig.KEY_ANDROID_VERSION);
		AppConfig.currentVersion = AppConfig.appVersionName;
		AppConfig.storeVersion = storeVersion;
		// Both sides are compared as whole integers once the dots are removed: store "1.2.3" gives
		// 123, so installed "122" sets needUpdate true. Both strings must then be digits only, or
		// parseInt throws.
		AppConfig.needUpdate = Integer.parseInt(versionDigits) < Integer.parseInt(storeVersion.replace(".", ""));
		AppUtil.log(LogLevel.INFO, "version " + AppConfig.currentVersion + " / " + storeVersion + " update " + AppConfig.needUpdate);
	}
}
