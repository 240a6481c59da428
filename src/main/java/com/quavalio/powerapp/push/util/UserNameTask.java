/*
 * doInBackground posts a get_user_name request with the Base64 user id, parses the JSON reply and
 * stores the decoded name. onPostExecute then hands the result to the optional listener on the
 * main thread. Set the listener before execute so the result is not missed.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the member name for a user id on the shop server, stores it as PREF_USER_NAME and
 * returns it ("" when the lookup fails). The listener, if set, is told afterwards.
 */
public class UserNameTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private String userId;
	private UserNameListener listener;

	public UserNameTask(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	public void setListener(UserNameListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String userName = "";

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
		parameters.add(new BasicNameValuePair("type", "get_user_name"));
		// Base64.DEFAULT wraps long output and ends it with a newline, and the server receives the
		// id in that form.
		parameters.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.DEFAULT)));

		String response = new HttpClient().request(AppConfig.serverUrl + "list/API/powerapp_info.html", HttpClient.METHOD_POST, parameters);
		AppUtil.log(LogLevel.ERROR, "user name response : " + response);
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				// Only a result of "true", in any case, counts. Otherwise, and on a null response
				// or a parse error, the name stays "" and PREF_USER_NAME is left as it was.
				if (Boolean.valueOf(json.getString("result"))) {
					// The name comes URL-encoded (UTF-8), like the user_name the app sends.
					userName = URLDecoder.decode(json.getString("user_name"), "UTF-8");
					new PrefStore(context).putString("PREF_USER_NAME", userName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return userName;
	}

	@Override
	protected void onPostExecute(String userName) {
		// With no listener, the lookup only updates preferences.
		if (listener != null) {
			listener.onUserName(userName);
		}
	}
}
