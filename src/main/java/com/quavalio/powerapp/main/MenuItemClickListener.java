/*
 * Closes the option dialog before opening the drawer, so the dialog does not cover the drawer.
 */
package com.quavalio.powerapp.main;

import android.view.Gravity;
import android.view.View;

/**
 * Menu entry of the option (tooltip) dialog shown while the bottom bar is hidden: closes the dialog
 * and opens the side menu.
 */
class MenuItemClickListener implements View.OnClickListener {
    final MainActivity activity;

    MenuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.optionDialog.dismiss();
        // Gravity.RIGHT requires the drawer layout to hold its menu on the right edge.
        activity.drawerLayout.openDrawer(Gravity.RIGHT);
    }
}
