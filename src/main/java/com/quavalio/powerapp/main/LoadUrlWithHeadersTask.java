/*
 * Runnable that loads the stored URL with the stored extra headers into the main activity's web
 * view.
 */
package com.quavalio.powerapp.main;

import java.util.Map;

class LoadUrlWithHeadersTask implements Runnable {
   final MainWebViewClient outer;
   final String url;
   final Map headers;

   LoadUrlWithHeadersTask(MainWebViewClient client, String url, Map headers) {
      outer = client;
      this.url = url;
      this.headers = headers;
   }

   @Override
   public void run() {
      outer.mainActivity.webView.loadUrl(url, headers);
   }
}
