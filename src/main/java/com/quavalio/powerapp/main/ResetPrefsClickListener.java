/*
 * Dialog button handler that clears the stored new-domain and intro-image preferences, restarts
 * the app and sets AppConfig.status to "0". It then closes the dialog and finishes the activity.
 */
package com.quavalio.powerapp.main;

import android.content.DialogInterface;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.PrefStore;

class ResetPrefsClickListener implements DialogInterface.OnClickListener {
   final MainMessageHandler outer;
   
   ResetPrefsClickListener(MainMessageHandler mainMessageHandler) {
      outer = mainMessageHandler;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      
      PrefStore prefStore = new PrefStore(outer.activity);
      prefStore.putString("PREF_NEW_DOMAIN", null);
      prefStore.putString("PREF_INTRO_RANDOM_IMG", null);

      // restartApp is called before the status reset and finish, and those steps still run on this
      // activity afterwards.
      AppUtil.restartApp(outer.activity);
      AppConfig.status = "0";
      dialog.dismiss();
      outer.activity.finish();
   }
}
