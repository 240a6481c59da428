package com.quavalio.powerapp.main;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements DialogInterface.OnClickListener {
	final ChromeClient owner;
	final JsResult result;

	JsConfirmOkListener(ChromeClient paramChromeClient, JsResult paramJsResult) {
		this.owner = paramChromeClient;
		this.result = paramJsResult;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.result.confirm();
	}
}
