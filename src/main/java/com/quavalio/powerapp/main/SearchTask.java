/*
 * Runs a member lookup for the search screen in three steps. onPreExecute reads the name and
 * e-mail fields and shows a busy text on the UI thread. doInBackground posts them to the shop API.
 * onPostExecute puts the resulting text into the state line.
 */
package com.quavalio.powerapp.main;

import android.content.Context;
import android.os.AsyncTask;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the member with the entered name and e-mail (SEARCH_MEMBER on the shop API) and shows
 * the server's answer in the search screen's state line.
 */
class SearchTask extends AsyncTask<Void, Void, String> {
	final SearchActivity activity;
	final Context context;
	/**
	 * Snapshots of the two text fields, written in onPreExecute on the UI thread and read later in
	 * doInBackground, which the framework always runs after it.
	 */
	private String name;
	private String email;

	SearchTask(SearchActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		name = activity.nameEdit.getText().toString();
		email = activity.emailEdit.getText().toString();
		activity.stateText.setText("조회 중입니다...");
	}

	@Override
	protected String doInBackground(Void... params) {
		List<BasicNameValuePair> qParams = new ArrayList<BasicNameValuePair>();
		qParams.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
		qParams.add(new BasicNameValuePair("type", "SEARCH_MEMBER"));
		qParams.add(new BasicNameValuePair("name", name));
		qParams.add(new BasicNameValuePair("email", email));
		String response = new HttpClient().request(AppConfig.serverUrl + "/list/API/powerapp_info.html", HttpClient.METHOD_POST, qParams);
		AppUtil.log(LogLevel.DEBUG, "search : " + response);
		try {
			// The reply's msg string is shown as is. An unparsable reply, or one without msg,
			// turns into the fixed failure text, so onPostExecute always receives a string to
			// display.
			return new JSONObject(response).getString("msg");
		} catch (JSONException | NullPointerException e) {
			return "조회에 실패했습니다.";
		}
	}

	@Override
	protected void onPostExecute(String message) {
		activity.stateText.setText(message);
	}
}
