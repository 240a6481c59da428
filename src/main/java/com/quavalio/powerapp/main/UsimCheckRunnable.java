/*
 * Answers the page's SIM check by calling return_powerapp_check_usim in the main webView with 'Y'
 * when AppUtil.isUsimReady reports ready and 'N' otherwise.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppUtil;

class UsimCheckRunnable implements Runnable {
	final JsBridge bridge;

	UsimCheckRunnable(JsBridge jsBridge) {
		bridge = jsBridge;
	}

	@Override
	public void run() {
		if (!AppUtil.isUsimReady(bridge.activity))
			AppUtil.runScript(bridge.activity.webView,
					"javascript:return_powerapp_check_usim('N');",
					bridge.activity.jsResultCallback);
		else
			AppUtil.runScript(bridge.activity.webView,
					"javascript:return_powerapp_check_usim('Y');",
					bridge.activity.jsResultCallback);
	}
}
