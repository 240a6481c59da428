/*
 * Opens a share URL from the starting intent inside a web view that allows scripts and new
 * windows, and handles back presses separately for the "delivery" type.
 */
package com.quavalio.powerapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quavalio.powerapp.push.util.AppConfig;

public class ShareActivity extends Activity {

	WebView webView, backWebView;
	private String shareUrl = "";
	private String shareType = "";
	ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share);
		// Both extras come from the caller; without the "type" extra shareType is null, and
		// onKeyDown checks for that.
		shareUrl = getIntent().getStringExtra("url");
		shareType = getIntent().getStringExtra("type");
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress));
		webView.getSettings().setJavaScriptEnabled(true);	//자바스크립트 사용
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		String userAgent = webView.getSettings().getUserAgentString();
		// AppConfig.USER_AGENT is added after a space so the platform's default agent stays in
		// front.
		webView.getSettings().setUserAgentString(userAgent +" "+ AppConfig.USER_AGENT);
		webView.setWebViewClient(new ShareActivityWebClient(this));
		webView.setWebChromeClient(new ShareActivityChromeClient(this));
		// The URL is opened through window.open, so the page arrives as a new window request to
		// the chrome client rather than as a normal navigation.
		webView.loadUrl("javascript:window.open('" + shareUrl + "')");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if(shareType != null && shareType.equals("delivery")) finish();
			else if ((keyCode == KeyEvent.KEYCODE_BACK) && backWebView.canGoBack()) {
				backWebView.goBack();
				return true;
			}
		} catch (Exception e) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPostResume() {
		super.onPostResume();
	}
}
