/*
 * Routes every navigation of the hidden share page by scheme: local files load in place, web pages
 * each open their own ShareActivity with the URL as the "url" extra, and anything else is started
 * as an intent.
 */
package com.quavalio.powerapp.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

/**
 * Client of the hidden share page (share.html): the share scripts navigate to app links
 * (kakaolink:, storylink:, intent:), which are handed to the installed app; web pages open in
 * ShareActivity.
 */
class ShareWebViewClient extends WebViewClient {
	final PushHistoryActivity activity;

	ShareWebViewClient(PushHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("file:")) {
			return false;
		}
		if (url.startsWith("http:") || url.startsWith("https:")) {
			Intent intent = new Intent(activity, ShareActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
			return true;
		}
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			// NEW_TASK lets the target app's activity start in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (URISyntaxException | ActivityNotFoundException e) {
			// A malformed URI and a missing app both end in the same not-installed toast. True is
			// still returned, so the share page stays where it is.
			Toast.makeText(activity, "공유할 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
