/*
 * Handles upload results posted to the main thread as what 1 with a JSON string in obj. On success
 * it calls the page's return_app_path with the file object name and file name; on failure it shows
 * an alert with the URL-decoded message. A reply that is not valid JSON goes raw to
 * barotalkCallBackMessage, but only while the upload state is COMPLETE; the state then returns to
 * NONE and the uploader's file list is cleared.
 */
package com.quavalio.powerapp.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavalio.powerapp.push.util.AppUtil;

@SuppressLint("HandlerLeak")
public class JsUploadResultHandler extends Handler {

	final MainActivity activity;

	public JsUploadResultHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.what == 1) {
			String result = (String) msg.obj;
			try {
				JSONObject resultJson = new JSONObject(result);
				// Boolean.valueOf is true only for "true" in any case; any other text counts as
				// failure.
				Boolean success = Boolean.valueOf(resultJson.getString("result"));
				String message = resultJson.getString("msg");
				String file_name = resultJson.getString("file_name");
				String fileobj_name = resultJson.getString("fileobj_name");
				if (success) {
					// 값은 JS 문자열 리터럴로 인용해서 넘긴다
					String returnFunc = "javascript:return_app_path(" + JSONObject.quote(fileobj_name) + ","
							+ JSONObject.quote(file_name) + ")";
					AppUtil.runScript(activity.webView, returnFunc, activity.jsResultCallback);

				} else {
					new AlertDialog.Builder(activity).setMessage(URLDecoder.decode(message))
							.setPositiveButton(android.R.string.ok, new AlertOkListener(this))
							.setCancelable(false).create().show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (result != null) {
					if (activity.uploadState == UploadState.COMPLETE) {
						activity.webView.loadUrl("javascript:barotalkCallBackMessage(" + JSONObject.quote(result)
								+ ");");
						activity.uploadState = UploadState.NONE;
						activity.imageUploader.getFileList().clear();
					}
				}
			}
		}
	}

}
