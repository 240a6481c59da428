/*
 * Opens the system settings screen that shows this app's details when its view is tapped, using
 * the package name of the IntroActivity it was built with.
 */
package com.quavalio.powerapp.main;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

class AppDetailsClickListener implements View.OnClickListener {

    final IntroActivity activity;

    AppDetailsClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The intent may be started from a non-activity context, so a new task is requested and
        // the settings screen opens as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
