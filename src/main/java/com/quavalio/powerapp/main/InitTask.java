/*
 * Runs the network calls and the database read off the main thread, then hands the result map to
 * PushHistoryActivity on the main thread. Member figures go straight into the activity's text
 * fields during the background pass, so they are set before onPostExecute draws the list. Every
 * failure is logged and swallowed, which leaves empty or earlier values instead of stopping the
 * list.
 */
package com.quavalio.powerapp.main;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Base64;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import com.quavalio.powerapp.sjh446.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Prepares the push history: fetches a logged-in member's figures for the [COUPON], [RESERVE],
 * [POINT] and [EMONEY] placeholders (update_user_info, as UserInfoFetchThread does), asks the server
 * which stored pushes still carry a benefit (GET_PUSH_BENEFIT_LIST, as BenefitCheckTask does for one
 * push), then lists the pushes and closes the loading dialog.
 */
class InitTask extends AsyncTask<Void, Void, HashMap> {
	final PushHistoryActivity activity;

	InitTask(PushHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		// Guests skip the member lookup, so the placeholder fields keep their previous values.
		if (SessionManager.getInstance().isLoggedIn()) {
			loadMemberFigures();
		}
		// Maps push id to its benefit flag; the map is returned empty when there is nothing to ask
		// about or the request fails.
		HashMap<String, Boolean> benefits = new HashMap<String, Boolean>();
		StringBuilder pushList = new StringBuilder();
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		dbHelper.open();
		Cursor cursor = dbHelper.getAllPushes();
		while (cursor.moveToNext()) {
			String key = cursor.getString(cursor.getColumnIndex("key"));
			if (key == null) continue;
			// Keys are pipe-separated with the push id first; for example, "123|abc" yields "123".
			// Ids "00" and "location" are never sent, and repeated ids are not removed.
			String pushId = key.split("[|]")[0];
			if (pushId.equals("00") || pushId.equals("location")) continue;
			if (pushList.length() > 0) pushList.append(",");
			pushList.append(pushId);
		}
		cursor.close();
		dbHelper.close();
		// With no pushes to ask about, the request is skipped and the empty map is returned.
		if (pushList.length() == 0) {
			return benefits;
		}

		List<BasicNameValuePair> qParams = new ArrayList<BasicNameValuePair>();
		qParams.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
		qParams.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT_LIST"));
		try {
			String plainQuery = AppConfig.adminId + "|" + AppUtil.getDeviceId(activity) + "|powerapp";
			qParams.add(new BasicNameValuePair("q", CryptoUtil.encrypt(plainQuery, "CHANGE_ME_32_BYTE_ENCRYPTION_KEY")));
			qParams.add(new BasicNameValuePair("push_list", pushList.toString()));
			String response = new HttpClient().request(AppConfig.serverUrl + "/list/API/powerapp_info.html", HttpClient.METHOD_POST, qParams);
			AppUtil.log(LogLevel.DEBUG, "benefit list : " + response);
			JSONObject json = new JSONObject(response);
			// Only a true result is read; each entry under data is keyed by push id and carries a
			// boolean benefit.
			if (json.getBoolean("result")) {
				JSONObject data = json.getJSONObject("data");
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String pushId = keys.next();
					benefits.put(pushId, data.getJSONObject(pushId).getBoolean("benefit"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return benefits;
	}

	private void loadMemberFigures() {
		String userId = new PrefStore(activity).getString("PREF_USER_ID", "");
		List<BasicNameValuePair> qParams = new ArrayList<BasicNameValuePair>();
		qParams.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
		qParams.add(new BasicNameValuePair("type", "update_user_info"));
		qParams.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.DEFAULT)));
		try {
			JSONObject json = new JSONObject(new HttpClient().request(AppConfig.shopUrl + "list/API/powerapp_join.html", HttpClient.METHOD_POST, qParams));
			// optString yields an empty string for a missing field, so an absent figure blanks its
			// placeholder instead of keeping the old value.
			activity.reserveText = json.optString("user_reserve");
			activity.emoneyText = json.optString("user_emoney");
			activity.pointText = json.optString("user_point");
			activity.couponText = json.optString("user_coupon");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(HashMap benefits) {
		// The map is put in place before reloadList(0) so the list can use it, and the loading
		// dialog closes only after that.
		activity.checkedMap = benefits;
		activity.reloadList(0);
		activity.loadingDialog.dismiss();
	}
}
