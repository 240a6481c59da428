/*
 * Logs, at INFO level, the JSON-encoded value that evaluateJavascript returns; the result is not
 * acted on.
 */
package com.quavalio.powerapp.main;

import android.webkit.ValueCallback;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;

/**
 * Receives the result of scripts MainActivity runs in the WebView (e.g. checkPowerappLoginState) and logs it.
 */
class JsResultCallback implements ValueCallback<String> {
    final MainActivity activity;

    JsResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        // A script with no result value arrives here as "null".
        AppUtil.log(LogLevel.INFO, "script result : " + value);
    }
}
