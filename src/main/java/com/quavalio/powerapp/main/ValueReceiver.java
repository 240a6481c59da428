/*
 * Callback for a JavaScript evaluation in the main web view. The returned value is logged, placed
 * as the last argument of a window.android.processContent call along with the page's mk_totalprice
 * text and MSLOG_var, and run through AppUtil.runScript.
 */
package com.quavalio.powerapp.main;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;

class ValueReceiver implements ValueCallback {
   final MainWebViewClient outer;
   final WebView view;

   ValueReceiver(MainWebViewClient client, WebView view) {
      outer = client;
      this.view = view;
   }

   public void onValueReceived(String value) {
      AppUtil.log(LogLevel.DEBUG, "================= onReceiveValue : " + value);
      String js = "";
      if (value == null) {
         // A null value becomes "", which leaves the third argument empty, e.g.
         // "...,MSLOG_var,);".
         value = "";
      }
      js = "javascript:window.android.processContent(document.getElementById('mk_totalprice').innerHTML,MSLOG_var,"+value+");";
      AppUtil.runScript(view, js, outer.mainActivity.jsResultCallback);
   }

   @Override
   public void onReceiveValue(Object value) {
      onValueReceived((String) value);
   }
}
