/*
 * Posted with a two-second delay by the session handler to move the web view back a page.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.SessionManager;

class BackUrlRunnable implements Runnable {
    final SessionEventHandler handler;

    BackUrlRunnable(SessionEventHandler handler) {
        this.handler = handler;
    }

    public void run() {
        String backUrl = SessionManager.getInstance().getBackUrl();
        // A null or empty stored URL falls back to history navigation; with no history either, the
        // run does nothing.
        if (backUrl != null && backUrl.length() != 0) {
            AppUtil.log(LogLevel.ERROR, "backurl : " + backUrl);
            handler.activity.webView.loadUrl(backUrl);
        } else if (handler.activity.webView.canGoBack()) handler.activity.handleBackNavigation();
    }
}
