/*
 * A Runnable that points the main WebView at the push's linkUrl with no login check. Because it
 * calls the WebView, it has to run on the UI thread.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.sjh446.model.PushInfo;

/**
 * Push without benefit: loads its link (already prefixed with the shop URL).
 */
class PushLinkFallbackRunnable implements Runnable {
    final MainActivity activity;
    final PushInfo pushInfo;

    PushLinkFallbackRunnable(MainActivity activity, PushInfo pushInfo) {
        this.activity = activity;
        this.pushInfo = pushInfo;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(pushInfo.linkUrl);
    }
}
