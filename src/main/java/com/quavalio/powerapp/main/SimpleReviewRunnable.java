/*
 * Loads the simple review page under siteUrl, posted two seconds after a logged-in REVIEW request.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppConfig;

class SimpleReviewRunnable implements Runnable {
    final SessionEventHandler handler;

    SimpleReviewRunnable(SessionEventHandler handler) {
        this.handler = handler;
    }

    public void run() {
        handler.activity.webView.loadUrl(AppConfig.siteUrl + "m/simple_review.html");
    }
}
