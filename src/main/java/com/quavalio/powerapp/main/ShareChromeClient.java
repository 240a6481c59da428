/*
 * A chrome client of the push history's hidden share WebView that turns each JavaScript alert into
 * a short toast.
 */
package com.quavalio.powerapp.main;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Chrome client of the hidden share page: its alerts (e.g. share failures) are shown as toasts,
 * since the page itself is never visible.
 */
class ShareChromeClient extends WebChromeClient {
	final PushHistoryActivity activity;

	ShareChromeClient(PushHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		// Confirming at once releases the page's script, which stays blocked until the alert is
		// answered.
		result.confirm();
		return true;
	}
}
