/*
 * OK-button listener for a JavaScript alert dialog from ChromeClient; confirming the held JsResult
 * releases the page's blocked alert() call.
 */
package com.quavalio.powerapp.main;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener implements DialogInterface.OnClickListener {
	final ChromeClient owner;
	final JsResult result;

	JsAlertOkListener(ChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.result.confirm();
	}
}
