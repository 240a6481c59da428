/*
 * Reads both URLs from the launching intent, builds the return-URL script once, and shows a bare
 * JavaScript-enabled WebView; Back steps through page history before closing the screen.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;

import org.json.JSONObject;

/**
 * Full-screen page without app chrome (custom menu "baro.html"). Loads extra call_url; after each
 * page load BlankWebViewClient runs {@link #script}, which hands the page the app page to go back
 * to (extra return_url) as window.return_url.
 */
public class BlankActivity extends Activity {
    String script;
    /**
     * Only logs what the script evaluates to; nothing depends on the value.
     */
    ValueCallback scriptCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            AppUtil.log(LogLevel.DEBUG, "blank page return_url : " + value);
        }
    };
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String returnUrl = getIntent().getStringExtra("return_url");
        String callUrl = getIntent().getStringExtra("call_url");
        // JSONObject.quote wraps the URL in double quotes and escapes quotes and backslashes, so
        // any return URL stays a single JavaScript string literal; a missing extra is replaced
        // before quoting.
        script = "window.return_url = " + JSONObject.quote(returnUrl == null ? "" : returnUrl) + "; return window.return_url;";
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The client is set before loadUrl, so the very first page load already reaches it.
        webView.setWebViewClient(new BlankWebViewClient(this));
        setContentView(webView);
        webView.loadUrl(callUrl);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
