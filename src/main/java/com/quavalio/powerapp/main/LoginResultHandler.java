/*
 * Receives a login result as a LoginCallback, always clears the activity's dailyPopup, and only on
 * exactly Y loads the configured home URL in the main WebView.
 */
package com.quavalio.powerapp.main;

import java.util.HashMap;
import java.util.Map;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.LoginCallback;

class LoginResultHandler implements LoginCallback {
	final MainActivity activity;

	LoginResultHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoginResult(String result) {
		String url = null;
		Map<String, String> headers = null;
		this.activity.dailyPopup = null;

		if (result.equals("Y")) {
			url = AppConfig.values.get(AppConfig.KEY_HOME_URL);
			headers = new HashMap<String, String>();
			// loadUrl with a header map sends the PowerApp header with this one request only.
			headers.put("PowerApp", "PowerApp");
			this.activity.webView.loadUrl(url, headers);
		}
	}
}
