/*
 * Undoes the payment step in the main WebView: it goes one history step back, or reloads the
 * current page when nothing is behind it.
 */
package com.quavalio.powerapp.main;

/**
 * Payment app returned with approval_key Cancel3001 (payment cancelled): go back from the payment
 * page, or reload it when there is no history.
 */
class CancelRunnable implements Runnable {
    final MainActivity activity;

    CancelRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.webView.reload();
        }
    }
}
