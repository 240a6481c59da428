/*
 * A Runnable that switches MainActivity's drawer header to its logged-out state by setting the
 * visibility of four views. It changes views, so it must run on the UI thread.
 */
package com.quavalio.powerapp.main;

import android.view.View;

/**
 * Drawer header for a logged-out user: shows the login row, hides the user info and figures.
 */
class ShowLoginRunnable implements Runnable {
    final MainActivity activity;

    ShowLoginRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loginLayout.setVisibility(View.VISIBLE);
        activity.userInfoFrame.setVisibility(View.GONE);
        activity.userInfoLayout.setVisibility(View.GONE);
        activity.menuGroupLayout.setVisibility(View.GONE);
    }
}
