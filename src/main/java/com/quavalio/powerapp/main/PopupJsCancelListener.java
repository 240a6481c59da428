/*
 * A dialog button listener that answers a page's pending JavaScript dialog with cancel. The held
 * JsResult has to be answered for the page's script to continue.
 */
package com.quavalio.powerapp.main;

import android.content.DialogInterface;
import android.webkit.JsResult;

class PopupJsCancelListener implements DialogInterface.OnClickListener {
	
	final PopupChromeClient owner;
	final JsResult result;

    PopupJsCancelListener(PopupChromeClient owner, JsResult result) {
    	this.owner = owner;
        this.result = result;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling the JsResult reports the dialog as dismissed, e.g. confirm() returns false.
        result.cancel();       
    }

}
