/*
 * Generic click handler that finishes whichever activity it was given, so any screen can reuse it
 * for a close button.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen it belongs to when the view is clicked.
 */
class CloseClickListener implements View.OnClickListener {
    final Activity activity;

    CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
