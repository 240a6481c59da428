/*
 * Posted two seconds after a code 3 message to load the session's main URL, or siteUrl +
 * m/main.html when that URL is null or empty.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.SessionManager;

class MainPageRunnable implements Runnable {
    final SessionEventHandler handler;

    MainPageRunnable(SessionEventHandler handler) {
        this.handler = handler;
    }

    public void run() {
        String mainUrl = SessionManager.getInstance().getMainUrl();
        if (mainUrl == null || mainUrl.length() == 0) mainUrl = AppConfig.siteUrl + "m/main.html";
        handler.activity.webView.loadUrl(mainUrl);
    }
}
