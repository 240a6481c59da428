/*
 * Only dismisses the option dialog; MenuItemClickListener is the entry that also opens the drawer.
 */
package com.quavalio.powerapp.main;

import android.view.View;

/**
 * Close button of the option (tooltip) dialog.
 */
class OptionListener implements View.OnClickListener {
    final MainActivity activity;

    OptionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.optionDialog.dismiss();
    }
}
