/*
 * Shows the stored user name and id in the activity's header views after powerappLogin saves them,
 * and does nothing unless the KEY_SHOW_USER_INFO config value is Y.
 */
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
		if (AppConfig.values.get(AppConfig.KEY_SHOW_USER_INFO).equals("Y")) {
			bridge.activity.userNameText.setText("" + prefs.getString("PREF_USER_NAME", ""));
			// The id is wrapped in parentheses, e.g. user01 is shown as (user01).
			bridge.activity.userIdText.setText("(" + prefs.getString("PREF_USER_ID", "") + ")");
		}
	}
}
