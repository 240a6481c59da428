/*
 * Builds its layout in code: a dark title bar with the title text and a close button, and a
 * zoomable WebView filling the rest. Back walks the page history before leaving. Subclasses set
 * the extras and then call onCreate.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Web page screen with a title bar and a close button. Extras: mTitle, mUrl (isAd and isJoin are
 * passed by the join caller but change nothing here). Also serves the product zoom view ("확대보기").
 */
public class CommonWebView extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read once, here; a subclass must put them into the intent before calling
        // super.onCreate.
        String title = getIntent().getStringExtra("mTitle");
        String url = getIntent().getStringExtra("mUrl");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.DKGRAY);
        TextView titleText = new TextView(this);
        titleText.setText(title);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(20, 0, 0, 0);
        // Width 0 with weight 1 lets the title take all the space the close button leaves.
        titleBar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(this);
        close.setText("닫기");
        close.setOnClickListener(new CloseClickListener(this));
        titleBar.addView(close);
        layout.addView(titleBar);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Wide viewport together with overview mode opens pages zoomed out to fit the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on; only the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 makes the WebView fill the space below the title bar.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        webView.loadUrl(url);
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
