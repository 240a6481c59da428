/*
 * Shows JavaScript alert and confirm boxes from the PopupActivity web view as native dialogs. Back
 * presses and outside taps cannot close these dialogs, so only a button settles the page's
 * JsResult.
 */
package com.quavalio.powerapp.main;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PopupChromeClient extends WebChromeClient {
    final PopupActivity activity;
    
    PopupChromeClient(PopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new JsConfirmClickListener(this, result))
        .setCancelable(false)
        .create()
        .show();

        // Returning true tells the WebView that the dialog is handled here, so the JsResult must
        // be settled by a button.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        // OK confirms; Cancel passes the same result to PopupJsCancelListener.
        new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new JsConfirmClickListener(this, result))
        .setNegativeButton(android.R.string.cancel, new PopupJsCancelListener(this, result))
        .setCancelable(false)
        .create()
        .show();

        return true;
    }
}
