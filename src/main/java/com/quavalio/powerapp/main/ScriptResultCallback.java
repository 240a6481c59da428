/*
 * A ValueCallback given to a script evaluation. Whatever value the script returns is turned into
 * text by string concatenation, so null becomes "null", and is written to the debug log.
 */
package com.quavalio.powerapp.main;

import android.webkit.ValueCallback;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;

/**
 * Receives the result of a share script run in the push history's share page and logs it.
 */
class ScriptResultCallback implements ValueCallback {
	final PushHistoryActivity activity;

	ScriptResultCallback(PushHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveValue(Object value) {
		AppUtil.log(LogLevel.DEBUG, "share script result : " + value);
	}
}
