package com.quavalio.powerapp.main;

class ShowDialogTask implements Runnable {
   final MainMessageHandler outer;
   
   ShowDialogTask(MainMessageHandler mainMessageHandler) {
      outer = mainMessageHandler;
   }

   @Override
   public void run() {
      // Shows the dialog only while needsReload is false, and sets it so later runs skip.
      if (!outer.activity.needsReload) {
         outer.activity.needsReload = true;
         outer.activity.alertBuilder.show();
      }
   }
}
