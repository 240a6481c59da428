/*
 * An AsyncTask that reports the stored member's push consent to the shop server and yields whether
 * the server accepted it. onPreExecute shows a loading dialog only on request. doInBackground
 * builds the request from PrefStore and AppConfig values and posts it. onPostExecute only closes
 * that dialog; the Boolean result is not acted on here.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the logged-in member's push consent ("Y"/"N", params[0]) to the shop server. With
 * showProgress false it touches no UI, so it may run from the JavaScript bridge thread.
 */
public class AlimSettingTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private boolean showProgress;
	/**
	 * Null when showProgress is false, which is how onPostExecute knows there is nothing to close.
	 */
	private LoadingDialog progressDialog;

	public AlimSettingTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progressDialog = LoadingDialog.show(context, "", "", true, false, null);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		PrefStore prefStore = new PrefStore(context);
		String userId = prefStore.getString("PREF_USER_ID", "");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
		parameters.add(new BasicNameValuePair("type", "set_push_agree"));
		// The stored user id is sent Base64-encoded; with no stored id, an empty string is encoded
		// instead.
		parameters.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.DEFAULT)));
		parameters.add(new BasicNameValuePair("push_agree", params[0]));

		String response = new HttpClient().request(AppConfig.serverUrl + "list/API/powerapp_info.html", HttpClient.METHOD_POST, parameters);
		AppUtil.log(LogLevel.ERROR, "alim setting response : " + response);
		if (response == null) {
			return false;
		}
		try {
			// Boolean.valueOf gives true only for the text "true", in any letter case. Any other
			// result value gives false, as do a missing key (through the catch) and a null reply
			// (through the earlier check).
			return Boolean.valueOf(new JSONObject(response).getString("result"));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
