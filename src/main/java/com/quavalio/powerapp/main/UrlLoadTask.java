/*
 * An AsyncTask that takes one link as its first argument, completes it in the background and opens
 * it in CommonWebView, with the app name as the title and both flags false.
 */
package com.quavalio.powerapp.main;

import android.content.Intent;
import android.os.AsyncTask;

import com.quavalio.powerapp.push.util.AppConfig;

/**
 * Opens a push's link from the push history in a web screen; a relative link is taken under the
 * shop's mobile pages ("/m/").
 */
class UrlLoadTask extends AsyncTask<String, Void, String> {
	final PushHistoryActivity activity;

	UrlLoadTask(PushHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... urls) {
		String url = urls[0];
		// startsWith("http") also covers https. For example, "event/1.html" becomes
		// MOBILE_BASE_URL + "/m/event/1.html". Null or empty links pass through unchanged, and
		// onPostExecute then opens nothing.
		if (url != null && !url.isEmpty() && !url.startsWith("http")) {
			url = AppConfig.MOBILE_BASE_URL + "/m/" + url;
		}
		return url;
	}

	@Override
	protected void onPostExecute(String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		Intent intent = new Intent(activity, CommonWebView.class);
		intent.putExtra("isAd", false);
		intent.putExtra("isJoin", false);
		intent.putExtra("mUrl", url);
		intent.putExtra("mTitle", activity.getString(R.string.app_name));
		activity.startActivity(intent);
	}
}
