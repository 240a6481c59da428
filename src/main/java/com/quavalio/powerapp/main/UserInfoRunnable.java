package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.PrefStore;

class UserInfoRunnable implements Runnable {
	final JsBridge bridge;
	final PrefStore prefs;

	UserInfoRunnable(JsBridge jsBridge, PrefStore prefStore) {
		bridge = jsBridge;
		prefs = prefStore;
	}

	@Override
	public void run() {
		String s = (String) AppConfig.values.get(AppConfig.KEY_SHOW_USER_INFO);
		if (s.equals("Y")) {
			bridge.activity.userNameText.setText((new StringBuilder()).append(
					"").append(prefs.getString("PREF_USER_NAME", "")).toString());
			bridge.activity.userIdText.setText((new StringBuilder()).append(
					"(").append(prefs.getString("PREF_USER_ID", ""))
					.append(")").toString());
		}
	}
}
