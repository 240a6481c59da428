/*
 * A thread that posts a prepared parameter list to a given URL, keeping the network call off the
 * UI thread. Callers build the URL and parameters and then call start(). Nothing is retried, and a
 * failed or null reply is only written to the debug log.
 */
package com.quavalio.powerapp.main;

import android.content.Context;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.LogLevel;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Posts the push token registration on its own thread; the reply is only logged.
 */
class TokenUploader extends Thread {
	final Context context;
	private final String url;
	private final List<BasicNameValuePair> params;

	TokenUploader(Context context, String url, List<BasicNameValuePair> params) {
		this.context = context;
		this.url = url;
		this.params = params;
	}

	@Override
	public void run() {
		String response = new HttpClient().request(url, HttpClient.METHOD_POST, params);
		AppUtil.log(LogLevel.DEBUG, "token upload : " + response);
	}
}
