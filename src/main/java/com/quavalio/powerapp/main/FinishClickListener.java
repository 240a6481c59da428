/*
 * View click listener that finishes the given NetworkErrorActivity, closing that screen whichever
 * view was clicked.
 */
package com.quavalio.powerapp.main;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final NetworkErrorActivity activity;
    
    FinishClickListener(NetworkErrorActivity networkErrorActivity) {
        activity = networkErrorActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
