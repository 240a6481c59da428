/*
 * Runs on the UI thread from checkPowerappLoginState: it sends message 1 to a new
 * SessionEventHandler, refreshes the main state, and updates notification toggles only once the
 * menu is loaded.
 */
package com.quavalio.powerapp.main;

class LoginStateRunnable implements Runnable {
	final JsBridge bridge;
	final String loginKey;

	LoginStateRunnable(JsBridge jsBridge, String loginKey) {
		bridge = jsBridge;
		this.loginKey = loginKey;
	}

	@Override
	public void run() {
		(new SessionEventHandler(bridge.activity)).sendEmptyMessage(1);
		bridge.activity.refreshMainState();
		if (bridge.activity.menuLoaded)
			bridge.activity.updateNotiToggles(loginKey);
	}
}
