/*
 * Reuses MainActivity.onClick with alimLayout instead of repeating the switch-on steps.
 */
package com.quavalio.powerapp.main;

/**
 * Push history asked to turn notifications on: switches push alerts on as a tap on btn_alim would.
 */
class NotiSettingRunnable implements Runnable {
    final MainActivity activity;

    NotiSettingRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Acts only while alimValue is "N"; the tap handler toggles, so calling it while alerts
        // are on would turn them off.
        if (activity.alimValue.equals("N")) {
            activity.onClick(activity.alimLayout);
        }
    }
}
