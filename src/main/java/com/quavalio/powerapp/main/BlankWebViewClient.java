/*
 * Runs the script held by its BlankActivity every time a page finishes loading in the web view,
 * passing the result to that activity's scriptCallback.
 */
package com.quavalio.powerapp.main;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavalio.powerapp.push.util.AppUtil;

class BlankWebViewClient extends WebViewClient {

    final BlankActivity activity;

    BlankWebViewClient(BlankActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The script and callback are read at each page finish, so changes made on the activity
        // apply to the next load.
        AppUtil.runScript(view, "javascript:(function() { " +
                activity.script +
                "})()", activity.scriptCallback);
    }
}
