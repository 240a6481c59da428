/*
 * Click listener for the OK button of the upload-failure alert; it does nothing, so pressing OK
 * only closes the dialog.
 */
package com.quavalio.powerapp.main;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
	
	final JsUploadResultHandler owner;

	AlertOkListener(JsUploadResultHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
