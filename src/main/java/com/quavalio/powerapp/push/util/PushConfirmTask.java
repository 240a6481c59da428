/*
 * Confirms a push with the shop server and then acts on the owning LinkLoadTask. onPreExecute
 * shows a loading dialog. doInBackground splits params[0] on "|", posts the three parts and parses
 * the JSON "result" and "msg". showResult closes the dialog. On success it notifies the owner's
 * handler and, when a web view exists, marks the database row "Y" and schedules ReloadToast or
 * OpenHistoryTask two seconds later. Otherwise it shows the decoded message in a dialog.
 */
package com.quavalio.powerapp.push.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import com.quavalio.powerapp.sjh446.database.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class PushConfirmTask extends AsyncTask<String, Void, Boolean>{

	private Context context;
	private LoadingDialog dialog;
	/**
	 * The LinkLoadTask that started this confirm; it supplies handler, databaseId, position,
	 * webView, url and context, and the listener and Runnable classes reach it through this task.
	 */
	final LinkLoadTask owner;
	/**
	 * The server message, URL-decoded before display here and in ReloadToast; it stays empty when
	 * no response is parsed.
	 */
	String msg = "";
	private Boolean result;

	public PushConfirmTask(LinkLoadTask owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {

		if ( dialog != null ) {
			dialog.dismiss();
		}
		
		dialog = LoadingDialog.show(context, "", "", true, false, null);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		result = false;

		// params[0] has the form "success|msecure_key|mkey"
		StringTokenizer tokenizer = new StringTokenizer(params[0], "|");
		List<String> tokens = new ArrayList<String>();
        
        String success = "";
        String msecure_key = "";
        String mkey = "";

        // StringTokenizer drops empty fields, so "Y||abc" yields two tokens, fails the size check
        // below and returns false without a request.
        while ( tokenizer.hasMoreTokens() ) {
			
			tokens.add(tokenizer.nextToken());
		}

        // Exactly three tokens are required; four fields such as "a|b|c|d" also return false with
        // no request.
        if ( tokens.size() == 3 ) {

        	success = tokens.get(0);
        	msecure_key = tokens.get(1);
        	mkey = tokens.get(2);

            HttpClient httpClient = new HttpClient();
            String url = AppConfig.shopUrl + "list/API/powerapp_push.html";
    		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    		parameters.add(new BasicNameValuePair("success", success));
    		parameters.add(new BasicNameValuePair("msecure_key", msecure_key));
    		parameters.add(new BasicNameValuePair("mkey", mkey));
			// The three tokens are posted unchanged to the shop's push API.
			String response = httpClient.request(url, HttpClient.METHOD_POST, parameters);

			if ( response != null ) {
			
				JSONObject json;
				try {
					json = new JSONObject(response);

					// Boolean.valueOf is true only for "true" in any letter case, so "1" or "Y"
					// counts as failure. If "msg" is missing, the result read just before is kept
					// and msg stays empty.
					result = Boolean.valueOf(json.getString("result"));
					msg = json.getString("msg");
					
				} catch (JSONException e) {
					// A malformed body leaves result false when parsing fails before "result" is
					// read.
					e.printStackTrace();
				}
				
			}else{
				result = false;
			}

	        return result;
        
        }else{
        	return result;
        }
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	/**
	 * Runs on the UI thread. result is never null here, because doInBackground returns the field
	 * set to false at its start.
	 */
	protected void showResult(Boolean result) {

		if ( dialog != null ) {
			dialog.dismiss();
		}
		
		if ( result ) {
			
			if ( owner.handler != null ) {
				
				// Message 0 carries the owner's database row id in arg1 and its list position in
				// arg2.
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = owner.databaseId;
				msg.arg2 = owner.position;

				owner.handler.sendMessage(msg);
				
			}
			
			if ( owner.webView != null ) {

				// The row for owner.databaseId is marked "Y" before the delayed follow-up is
				// scheduled.
				DatabaseHelper dbHelper = new DatabaseHelper(owner.context);
		        dbHelper.open();

		        AppUtil.log(LogLevel.ERROR, "mDatabaseId : " + owner.databaseId);
		        
		        dbHelper.updateStatus(owner.databaseId, "Y");

		        dbHelper.close();
		        
		        if ( owner.url != null && owner.url.length() > 0 ) {

			        if ( !owner.url.startsWith("http") ){

			        	// Example: "event/list.html" becomes MOBILE_BASE_URL +
			        	// "/m/event/list.html", while any URL starting with "http", https
			        	// included, is kept. The rewrite must come before the post, because
			        	// ReloadToast reads owner.url when it runs.
			        	owner.url = AppConfig.MOBILE_BASE_URL + "/m/" + owner.url;

			        }
			        
			        // The Handler is built on the UI thread here, so both delayed Runnables run
			        // there two seconds later.
			        new Handler().postDelayed(new ReloadToast(this), 2000L);

		        }else{
		        	
		        	// With no URL to load, the history screen opens instead.
		        	new Handler().postDelayed(new OpenHistoryTask(this), 2000L);
		        	
		        }

			}else{

				// A confirmed push with no web view only shows the server message.
				new AlertDialog.Builder(context)
				.setMessage(URLDecoder.decode(this.msg))
				.setPositiveButton(android.R.string.ok, new ErrorDismissListener(this))
				.setCancelable(false)
				.create().show();

			}

		}else{
			
			// On failure the server message is shown; it is empty when no JSON message was parsed.
			new AlertDialog.Builder(context)
			.setMessage(URLDecoder.decode(this.msg))
			.setPositiveButton(android.R.string.ok, new FailureDismissListener(this))
			.setCancelable(false)
			.create().show();
			
		}
	
	}

}
