/*
 * Logs the user out: when the session is logged in it blanks the stored user id and name, clears a
 * "Y" auto-login flag and flushes the activity's cookies. It then marks the session logged out
 * whether or not it was logged in. Unlike AgreeLogoutRunnable, it reloads no page.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;

class LogoutRunnable implements Runnable {
	
	final JsBridge owner;
	
	LogoutRunnable(JsBridge owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		AppUtil.log(LogLevel.ERROR, "powerappLogout ++");
		if(SessionManager.getInstance().isLoggedIn()){
			AppUtil.log(LogLevel.ERROR, "is Login");
			PrefStore pref = new PrefStore(owner.activity);
			pref.putString("PREF_USER_ID", "");
			pref.putString("PREF_USER_NAME", "");
			
			if(pref.getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")){
				pref.putString("PREF_AUTOLOGIN_VALUE", "");
			} 
			owner.activity.flushCookies();
		} 
		SessionManager.getInstance().setLoggedIn(false);
		AppUtil.log(LogLevel.ERROR, "powerappLogout --");
	}

}
