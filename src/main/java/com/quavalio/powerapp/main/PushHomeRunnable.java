/*
 * A Runnable that opens the push history as a result-returning activity, so MainActivity's
 * onActivityResult gets REQ_CODE_SHOW_PUSH_HISTORY back once that screen closes.
 */
package com.quavalio.powerapp.main;

import android.content.Intent;

/**
 * Benefit push without a link for a logged-in user: opens the push history (request 1000).
 */
class PushHomeRunnable implements Runnable {
    final MainActivity activity;

    PushHomeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivityForResult(new Intent(activity, PushHistoryActivity.class), MainActivity.REQ_CODE_SHOW_PUSH_HISTORY);
    }
}
