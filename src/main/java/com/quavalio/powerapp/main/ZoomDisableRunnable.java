/*
 * A Runnable that changes one setting of the main WebView. That WebView must already exist, and
 * the Runnable must run on the UI thread.
 */
package com.quavalio.powerapp.main;

/**
 * Keeps pinch zoom but hides the on-screen zoom buttons of the main WebView.
 */
class ZoomDisableRunnable implements Runnable {
    final MainActivity activity;

    ZoomDisableRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.getSettings().setDisplayZoomControls(false);
    }
}
