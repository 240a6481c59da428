/*
 * Builds its layout in code: a WebView for the configured popup page on top, then the question
 * text and two equal buttons. Each button gets an ExitChoiceListener with its own "end" value,
 * which sets the result and closes the screen. Back is not overridden, so leaving that way sets no
 * result, and the caller gets RESULT_CANCELED with no "end" extra.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalio.powerapp.push.util.AppConfig;

/**
 * Exit popup (MainActivity, request 30005): the shop's popup page above "취소" / "종료" buttons.
 * The result extra "end" is "Y" when the user chose to quit.
 */
public class PopupActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new PopupChromeClient(this));
        // Height 0 with weight 1 lets the page take all the height left over by the text and the
        // buttons.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        String popupUrl = AppConfig.values.get(AppConfig.KEY_POPUP_IMAGE);
        // A missing or empty popup URL hides the WebView, so only the question and the buttons
        // remain.
        if (popupUrl != null && popupUrl.length() > 0) {
            webView.loadUrl(popupUrl);
        } else {
            webView.setVisibility(View.GONE);
        }

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(0, 30, 0, 30);
        message.setText("앱을 종료하시겠습니까?");
        layout.addView(message);

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("취소");
        cancel.setOnClickListener(new ExitChoiceListener(this, "N"));
        // Width 0 with weight 1 on both buttons splits the row into equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button exit = new Button(this);
        exit.setText("종료");
        exit.setOnClickListener(new ExitChoiceListener(this, "Y"));
        buttons.addView(exit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }
}
