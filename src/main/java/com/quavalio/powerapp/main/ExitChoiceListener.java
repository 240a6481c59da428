/*
 * Both buttons report RESULT_OK, so the caller can tell quit from stay only by the "end" extra;
 * the popup closes right after setting it.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Button of the exit popup: returns extra "end" ("Y" = quit the app, "N" = stay) to MainActivity.
 */
class ExitChoiceListener implements View.OnClickListener {
    final PopupActivity activity;
    final String end;

    ExitChoiceListener(PopupActivity activity, String end) {
        this.activity = activity;
        // Either "Y" or "N", fixed per button when PopupActivity builds it.
        this.end = end;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("end", end);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
