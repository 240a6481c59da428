/*
 * Builds and shows a fixed-text dialog each time it runs; the OK button only dismisses it.
 */
package com.quavalio.powerapp.main;

import android.app.AlertDialog;

/**
 * Shows the open-source licence notice of the libraries the app ships with.
 */
class OpenSourceRunnable implements Runnable {
    final MainActivity activity;

    OpenSourceRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Must run on the UI thread, because it creates and shows a dialog.
        new AlertDialog.Builder(activity).setTitle("Open source license")
                .setMessage("Android Support Library - Apache License 2.0\nUniversal Image Loader - Apache License 2.0\nZXing - Apache License 2.0")
                .setPositiveButton(android.R.string.ok, new AlertDialogListener(activity)).create().show();
    }
}
