/*
 * Runnable that scrolls the main activity's web view back to the top-left corner, position 0,0.
 */
package com.quavalio.powerapp.main;

class ScrollTopTask implements Runnable {
   final MainWebViewClient outer;
   
   ScrollTopTask(MainWebViewClient mainWebViewClient) {
      outer = mainWebViewClient;
   }

   @Override
   public void run() {
      outer.mainActivity.webView.scrollTo(0, 0);
   }
}
