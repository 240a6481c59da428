/*
 * Switches the drawer header to its logged-in state, filling the name and id from stored
 * preferences.
 */
package com.quavalio.powerapp.main;

import android.view.View;

import com.quavalio.powerapp.push.util.PrefStore;

/**
 * Drawer header for a logged-in user: hides the login row and join row, shows name, "(id)" and the
 * member-info update row.
 */
class LoadUserRunnable implements Runnable {
    final MainActivity activity;
    /**
     * The preferences are read when the runnable runs, not when it is created, so values stored in
     * between are shown.
     */
    final PrefStore prefs;

    LoadUserRunnable(MainActivity activity, PrefStore prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        activity.loginLayout.setVisibility(View.GONE);
        activity.userInfoFrame.setVisibility(View.VISIBLE);
        activity.userInfoLayout.setVisibility(View.VISIBLE);
        // Missing preferences show as an empty name and "()" for the id.
        activity.userNameText.setText(prefs.getString("PREF_USER_NAME", ""));
        activity.userIdText.setText("(" + prefs.getString("PREF_USER_ID", "") + ")");
        activity.joinLayout.setVisibility(View.GONE);
        activity.updateLayout.setVisibility(View.VISIBLE);
    }
}
