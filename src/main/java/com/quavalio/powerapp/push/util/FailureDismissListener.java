/*
 * OK-button listener for the dialog PushConfirmTask shows when confirmation fails; its click
 * handler is empty, so the button only closes the dialog.
 */
package com.quavalio.powerapp.push.util;

import android.content.DialogInterface;

class FailureDismissListener implements DialogInterface.OnClickListener {

	final PushConfirmTask pushConfirmTask;

	FailureDismissListener(PushConfirmTask pushConfirmTask) {
		this.pushConfirmTask = pushConfirmTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
