/*
 * A Runnable that holds one URL and loads it in the main WebView when run, using the URL exactly
 * as received.
 */
package com.quavalio.powerapp.main;

/**
 * Loads a URL handed over by the mk-<shopId> scheme (payment app return).
 */
class SchemeUrlRunnable implements Runnable {
    final MainActivity activity;
    final String url;

    SchemeUrlRunnable(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(url);
    }
}
