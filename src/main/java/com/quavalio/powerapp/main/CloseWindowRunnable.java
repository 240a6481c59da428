/*
 * Runs window.close() in the popup WebView; JsBridge.closeWindow posts it to the UI thread because
 * WebView calls can't be made from the bridge thread.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppUtil;

class CloseWindowRunnable implements Runnable {
	final JsBridge bridge;

	CloseWindowRunnable(JsBridge jsBridge) {
		bridge = jsBridge;
	}

	@Override
	public void run() {
		AppUtil.runScript(bridge.activity.popupWebView, "javascript:window.close();",
				bridge.activity.jsResultCallback);
	}
}
