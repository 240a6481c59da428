/*
 * Collects form fields into an insertion-ordered map. Each upload call records the path, marks the
 * activity FILE_UPLOAD and starts one AsyncTask. That task sends every collected field plus
 * file_name and image through HttpClient on a background thread. Back on the UI thread,
 * onPostExecute sets COMPLETE and delivers the reply. The "host" field must be set before
 * uploading, because it is the POST target.
 */
package com.quavalio.powerapp.push.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.quavalio.powerapp.main.MainActivity;
import com.quavalio.powerapp.main.UploadState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads a picked JPEG for the page: a form POST to the page-given "host" URL with the page's
 * fields, the file name and the image as Base64. The reply text goes to the result handler as
 * what 1, and the page state becomes COMPLETE.
 */
public class ImageUploader {

	/** Fields the page passes as query parameters of powerapp://powerappUpload. */
	private static final String[] FIELDS = { "host", "fileobj_name", "mode", "auth_code", "user_no", "no" };

	private final MainActivity activity;
	/**
	 * Shared by every upload, and setField and addParam both write here. Setting an existing name
	 * replaces its value but keeps its first position in the form.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	/**
	 * Grows by one path per upload and is never cleared in this class. getFileList returns the
	 * live list itself.
	 */
	private final List<String> fileList = new ArrayList<String>();

	public ImageUploader(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Together with getFieldName, lets callers loop by index over the expected query names; index
	 * 0 is "host".
	 */
	public int getFieldCount() {
		return FIELDS.length;
	}

	public String getFieldName(int index) {
		return FIELDS[index];
	}

	public void setField(String name, String value) {
		params.put(name, value);
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public List<String> getFileList() {
		return fileList;
	}

	public void upload(byte[] jpeg, String path, Handler resultHandler) {
		fileList.add(path);
		activity.setUploadState(UploadState.FILE_UPLOAD);
		new UploadTask(jpeg, path, resultHandler).execute();
	}

	/** Posts the form in the background and reports the reply on the UI thread. */
	private class UploadTask extends AsyncTask<Void, Void, String> {

		private final byte[] jpeg;
		private final String path;
		private final Handler resultHandler;

		UploadTask(byte[] jpeg, String path, Handler resultHandler) {
			this.jpeg = jpeg;
			this.path = path;
			this.resultHandler = resultHandler;
		}

		@Override
		protected String doInBackground(Void... v) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			// Keeps only the part after the last slash, so "/storage/pics/a.jpg" gives "a.jpg". A
			// path with no slash is used whole, since lastIndexOf returns -1 and substring(0)
			// follows.
			parameters.add(new BasicNameValuePair("file_name", path.substring(path.lastIndexOf("/") + 1)));
			// NO_WRAP keeps the Base64 on one line, and the form encoding then escapes its '+',
			// '/' and '=' characters.
			parameters.add(new BasicNameValuePair("image", Base64.encodeToString(jpeg, Base64.NO_WRAP)));
			// A missing host gives new URL(null), which fails inside HttpClient's catch, so the
			// reply is null.
			String response = new HttpClient().request(params.get("host"), HttpClient.METHOD_POST, parameters);
			AppUtil.log(LogLevel.ERROR, "upload response : " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// Runs on the UI thread, so the state change and the handler message are both issued
			// from there even when the upload failed.
			activity.setUploadState(UploadState.COMPLETE);
			Message msg = resultHandler.obtainMessage(1, response == null ? "" : response); // no answer: an empty reply
			resultHandler.sendMessage(msg);
		}
	}
}
