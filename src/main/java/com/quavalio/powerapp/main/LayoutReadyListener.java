/*
 * Global layout events fire on every layout pass, so the listener unregisters itself on its first
 * call.
 */
package com.quavalio.powerapp.main;

import android.view.ViewTreeObserver;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;

/**
 * Runs once, when the main WebView has been laid out: logs its size and removes itself.
 */
class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;

    LayoutReadyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed before logging; removeOnGlobalLayoutListener needs API level 16 or later.
        activity.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        AppUtil.log(LogLevel.INFO, "webView laid out : " + activity.webView.getWidth() + "x" + activity.webView.getHeight());
    }
}
