/*
 * Ignores the name that was looked up; the lookup finishing is only the signal to continue. Push
 * registration starts before the main screen opens.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.UserNameListener;

/**
 * After the intro's user-name lookup: registers for push and opens the main screen.
 */
class IntroUserNameListener implements UserNameListener {

	final IntroActivity activity;

	IntroUserNameListener(IntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUserName(String userName) {
		activity.registerPush();
		activity.openMainActivity();
	}
}
