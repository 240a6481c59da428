/*
 * Dialog button listener that confirms the pending JavaScript result so the page can go on;
 * PopupChromeClient attaches it to each OK button.
 */
package com.quavalio.powerapp.main;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmClickListener implements DialogInterface.OnClickListener {
   final PopupChromeClient outer;
   final JsResult result;

   JsConfirmClickListener(PopupChromeClient client, JsResult result) {
      outer = client;
      this.result = result;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      result.confirm();
   }
}
