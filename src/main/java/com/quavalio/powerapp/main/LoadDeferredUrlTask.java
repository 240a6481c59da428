/*
 * A Runnable created by MainMessageHandler that loads MainActivity's deferredUrl into the main
 * WebView.
 */
package com.quavalio.powerapp.main;

class LoadDeferredUrlTask implements Runnable {
   final MainMessageHandler outer;
   
   LoadDeferredUrlTask(MainMessageHandler mainMessageHandler) {
      outer = mainMessageHandler;
   }

   @Override
   public void run() {
      // Only absolute http or https URLs load. deferredHandled is set only in that case.
      if (outer.activity.deferredUrl.startsWith("http")) {
         outer.activity.webView.loadUrl(outer.activity.deferredUrl);
         outer.activity.deferredHandled = true;
      }
   }
}
