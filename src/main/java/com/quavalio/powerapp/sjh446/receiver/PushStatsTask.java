/*
 * An AsyncTask that posts push statistics only when a pending push log is stored in preferences,
 * and clears that log once the server answers. Call setParams before execute(), because
 * onPreExecute builds PrefStore from the context and reads PREF_BADGE_PUSH_LOG. doInBackground
 * posts the shop id, key, OS and user id to the URL given to execute(). onPostExecute empties the
 * log when a response came back.
 */
package com.quavalio.powerapp.sjh446.receiver;

import android.content.Context;
import android.os.AsyncTask;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushStatsTask extends AsyncTask{

	final NotificationReceiver owner;
	private Context context;
	private PrefStore prefs;
	private boolean hasPushLog;
	private String serverKey;
	
	public PushStatsTask(NotificationReceiver notificationReceiver) {
		super();
		this.owner = notificationReceiver;
	}

	/**
	 * With no pending log this returns false without making any request. Otherwise it returns true
	 * only when the request gave a non-null body.
	 */
	protected Boolean postStats(String... urls) {
        if (hasPushLog) {
		    HttpClient http = new HttpClient();
		    
		    String url = urls[0];
        	AppUtil.log(LogLevel.ERROR, ">>>> url <<<<<<" + url);
 
            List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	params.add(new BasicNameValuePair("shop_id", AppConfig.shopId));
            params.add(new BasicNameValuePair("skey", serverKey));
            params.add(new BasicNameValuePair("os", "ANDROID"));
            
            String userId = new PrefStore(context).getString("PREF_USER_ID", "");
            // A missing user id is sent as an empty string.
            if(userId==null || userId.length()==0){
            	userId = "";
            }

            params.add(new BasicNameValuePair("userId", userId));
            
        	AppUtil.log(LogLevel.ERROR, ">>>> params2 <<<<<<" + params);
            String jsonStr = http.request(url, HttpClient.METHOD_POST, params);
        	AppUtil.log(LogLevel.ERROR, ">>>> jsonStr <<<<<<" + jsonStr);

            if (jsonStr != null) {
            	hasPushLog = true;
            } else {
            	hasPushLog = false;
            }
		}

		return hasPushLog;
	}

	// 작업종료 후 작업 처리
	protected void handleResult(Boolean result) {
		AppUtil.log(LogLevel.ERROR, "result :" + result);
		// Only a true result clears the stored log, so after a failed post the log is still there
		// for the next task.
		if(result){
			prefs.putString("PREF_BADGE_PUSH_LOG", "");
		}
	}

	public void setParams(String serverKey, Context context) {
		this.serverKey = serverKey;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The URL is the first argument, whether execute() got a String[] or a single String.
		return postStats((String)params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Boolean)result);
		
	}

	@Override
	protected void onPreExecute() {
		prefs = new PrefStore(context);
		String logStr = prefs.getString("PREF_BADGE_PUSH_LOG", "");

		if (!logStr.equals("")) {
			hasPushLog = true;
		} else {
			hasPushLog = false;
		}
	}
}
