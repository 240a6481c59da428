/*
 * Runs on its own thread because HttpClient.request returns the server response synchronously, so
 * call start() rather than run(). The referral is saved to preferences first, then posted with the
 * admin id, device id and an install flag to powerapp_info.html. The response is only logged.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Records a referral code: stores it as PREF_INSTALL_REFERRER (later put into the order form)
 * and reports it with the device id to the shop server. fromInstall tells whether it came from
 * the install referrer ("Y") or from a deep link ("N").
 */
public class ReferrerThread extends Thread {

	private Context context;
	private String referrer;
	private boolean fromInstall;

	public ReferrerThread(Context context, String referrer, boolean fromInstall) {
		// Uses the application context so the thread does not keep an activity alive while the
		// request runs.
		this.context = context.getApplicationContext();
		this.referrer = referrer;
		this.fromInstall = fromInstall;
	}

	@Override
	public void run() {
		// Saved before the request, so the stored referral is kept even when the post gets no
		// response.
		new PrefStore(context).putString("PREF_INSTALL_REFERRER", referrer);

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
		parameters.add(new BasicNameValuePair("type", "set_referrer"));
		parameters.add(new BasicNameValuePair("referrer", referrer));
		parameters.add(new BasicNameValuePair("device_id", AppUtil.getDeviceId(context)));
		parameters.add(new BasicNameValuePair("install", fromInstall ? "Y" : "N"));

		String response = new HttpClient().request(AppConfig.serverUrl + "list/API/powerapp_info.html", HttpClient.METHOD_POST, parameters);
		AppUtil.log(LogLevel.ERROR, "referrer response : " + response);
	}
}
