/*
 * Shared dismiss-only handler: onClick ignores which button was pressed, so one instance can serve
 * any button of any dialog.
 */
package com.quavalio.powerapp.main;

import android.content.DialogInterface;

/**
 * OK button of MainActivity's plain notice dialogs (network, join, root warnings): closes the dialog.
 */
class AlertDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    AlertDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing is all that is needed, because a plain notice has no state to update.
        dialog.dismiss();
    }
}
