/*
 * Works in two stages. doInBackground posts a get_push_key request (admin id, push key, push type,
 * Base64 user id) and turns the JSON reply into one pipe-joined string. onPostExecute passes that
 * string, together with this task itself, to PushConfirmTask, so the values from setUrl,
 * setWebView and setHandler travel with it and must be set before execute. Any failure (no reply
 * or a missing JSON key) ends the chain with nothing confirmed and no page loaded.
 */
package com.quavalio.powerapp.push.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a benefit push for the logged-in member: asks the shop server for the confirmation keys
 * of the push (params[0] = its delivery key) and hands them as "success|msecure_key|mkey" to
 * PushConfirmTask, which grants the benefit and then loads url in webView.
 */
public class LinkLoadTask extends AsyncTask<String, Void, String> {

	/**
	 * The fields are package-visible, so PushConfirmTask in the same package can read them from
	 * the task it is given.
	 */
	Context context;
	int pushType;
	String url;
	WebView webView;
	Handler handler;
	int databaseId;
	int position;

	public LinkLoadTask(Activity activity, int pushType) {
		this.context = activity;
		this.pushType = pushType;
		// the push's row id (PushInfo.pushType, PushItem id): PushConfirmTask marks that row "Y"
		this.databaseId = pushType;
	}

	/** The push history's list: PushConfirmTask reports the confirmed row there (what 0, arg2 = position). */
	public void setHandler(Handler handler, int position) {
		this.handler = handler;
		this.position = position;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	protected String doInBackground(String... params) {
		String userId = new PrefStore(context).getString("PREF_USER_ID", "");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
		parameters.add(new BasicNameValuePair("type", "get_push_key"));
		// replace removes every "|makepowerapp" occurrence in the key, not only a trailing one.
		parameters.add(new BasicNameValuePair("push_key", params[0].replace("|makepowerapp", "")));
		parameters.add(new BasicNameValuePair("push_type", String.valueOf(pushType)));
		// getBytes() uses the platform default charset, which is UTF-8 on Android. DEFAULT flags
		// add line breaks, including a trailing newline, to the encoded id.
		parameters.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.DEFAULT)));

		String response = new HttpClient().request(AppConfig.serverUrl + "list/API/powerapp_info.html", HttpClient.METHOD_POST, parameters);
		AppUtil.log(LogLevel.ERROR, "push key response : " + response);
		if (response == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(response);
			// getString throws JSONException when any of the three keys is missing, so a partial
			// reply gives null. Non-string values are turned into text, and
			// {"success":"Y","msecure_key":"k1","mkey":"k2"} becomes "Y|k1|k2".
			return json.getString("success") + "|" + json.getString("msecure_key") + "|" + json.getString("mkey");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String keys) {
		// With null keys PushConfirmTask never starts, so the WebView stays on its current page
		// and the history row is not marked.
		if (keys != null) {
			new PushConfirmTask(this, context).execute(keys);
		}
	}
}
