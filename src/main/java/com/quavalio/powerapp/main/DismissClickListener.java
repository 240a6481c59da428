/*
 * Dialog button listener that closes the dialog it is attached to, whichever button was pressed.
 */
package com.quavalio.powerapp.main;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
   final MainWebViewClient outer;
   
   DismissClickListener(MainWebViewClient mainWebViewClient) {
      outer = mainWebViewClient;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
