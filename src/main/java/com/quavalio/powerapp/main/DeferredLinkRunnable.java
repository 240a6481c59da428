/*
 * Captures the URL when constructed, unlike LoadDeferredUrlTask, which reads it at run time;
 * deferredHandled becomes true only when the URL is loaded.
 */
package com.quavalio.powerapp.main;

/**
 * Loads a deferred deep link that arrived with a new intent, once, if it is an http(s) URL.
 */
class DeferredLinkRunnable implements Runnable {
    final MainActivity activity;
    final String url;

    DeferredLinkRunnable(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (url.startsWith("http")) {
            activity.webView.loadUrl(url);
            activity.deferredHandled = true;
        }
    }
}
