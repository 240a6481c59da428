/*
 * A WebViewClient for the share screen and its popups that decides, per URL, whether the WebView
 * loads it itself or passes it to Android as an intent.
 */
package com.quavalio.powerapp.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

/**
 * Client of the share screen: web pages load in place, app links (intent:, market: ...) go to
 * the installed app.
 */
class ShareActivityWebClient extends WebViewClient {
	final ShareActivity activity;

	ShareActivityWebClient(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load these itself; every other scheme is parsed as an
		// intent URI.
		if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("javascript:")) {
			return false;
		}
		try {
			activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
		} catch (URISyntaxException | ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// Returns true even when parsing or starting fails, so the WebView never tries the non-web
		// URL, and the error is only printed.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.progressBar.setVisibility(View.VISIBLE);
	}
}
