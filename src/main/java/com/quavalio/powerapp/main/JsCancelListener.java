package com.quavalio.powerapp.main;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelListener implements DialogInterface.OnClickListener {
	final ChromeClient owner;
	final JsResult result;

	JsCancelListener(ChromeClient paramChromeClient, JsResult paramJsResult) {
		this.owner = paramChromeClient;
		this.result = paramJsResult;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.result.cancel();
	}
}
