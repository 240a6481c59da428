/*
 * Runnable that loads the activity's direct link, joined to AppConfig.domain, into the main web
 * view with the given extra headers.
 */
package com.quavalio.powerapp.main;

import java.util.Map;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;

class LoadDirectLinkTask implements Runnable {
   final MainMessageHandler outer;
   final Map headers;
   LoadDirectLinkTask(MainMessageHandler mainMessageHandler, Map headers) {
      outer = mainMessageHandler;
      this.headers = headers;
   }

   @Override
   public void run() {
      AppUtil.log(LogLevel.ERROR, "AppConfig.DOMAIN+mDirectLink is " + (AppConfig.domain + outer.activity.directLink));
      // The logged URL keeps the whole link, but the load drops its first character: "/m/a" is
      // loaded as domain + "m/a".
      outer.activity.webView.loadUrl(AppConfig.domain + outer.activity.directLink.substring(1), headers);
   }
}
