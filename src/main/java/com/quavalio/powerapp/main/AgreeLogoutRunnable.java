/*
 * Runs a logout only when agree is "Y": if the session is logged in it blanks the stored user id
 * and name, clears a "Y" auto-login flag and flushes the activity's cookies. It then marks the
 * session logged out and, one second later, has ReloadUrlRunnable load url into the activity's web
 * view. Any other agree value only logs.
 */
package com.quavalio.powerapp.main;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;

class AgreeLogoutRunnable implements Runnable {

	final JsBridge owner;
	final String agree;
	final String url;

	AgreeLogoutRunnable(JsBridge owner, String agree, String url) {
		this.owner = owner;
		this.agree = agree;
		this.url = url;
	}

	@JavascriptInterface
	public void powerappAgree(String data) {
		AppUtil.log(LogLevel.ERROR, "powerappAgree ++" + data);
	}

	@Override
	public void run() {
		AppUtil.log(LogLevel.ERROR, "powerappLogout2 ++");
		if(agree.equals("Y")){
			if(SessionManager.getInstance().isLoggedIn()){
				PrefStore pref = new PrefStore(owner.activity);
				pref.putString("PREF_USER_ID", "");
				pref.putString("PREF_USER_NAME", "");
				if(pref.getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")){
					pref.putString("PREF_AUTOLOGIN_VALUE", "");
				} 
				owner.activity.flushCookies();
			}
			SessionManager.getInstance().setLoggedIn(false);

			// new Handler() binds to the looper of the calling thread, so run must execute on a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new ReloadUrlRunnable(this), 1000);
		}
		AppUtil.log(LogLevel.ERROR, "powerappLogout2 --");
	}

}
