package com.quavalio.powerapp.main;

class ShowDialogTask implements Runnable {
   final MainMessageHandler outer;
   
   ShowDialogTask(MainMessageHandler mainMessageHandler) {
      outer = mainMessageHandler;
   }

   @Override
   public void run() {
      // Shows the dialog only while failDialogShown is false, and sets it so later runs skip.
      if (!outer.activity.failDialogShown) {
         outer.activity.failDialogShown = true;
         outer.activity.alertBuilder.show();
      }
   }
}
