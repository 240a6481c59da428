/*
 * Fetches offline push data from the server on a background thread and keeps it in a file in the
 * app's files directory for the location listener to read. doInBackground posts the admin id, a
 * request type and the last saved update time, saves the response's reg_date, then calls
 * cacheOfflineData. That method either merges the response into the existing file or, when none
 * exists, rewrites it with shops keyed by offline_uid. Both paths write the file and reschedule
 * the alarm through OfflinePushManager. getShopList and getPushContent parse the file back.
 */
package com.quavalio.powerapp.offlinepush;

import android.content.Context;
import android.os.AsyncTask;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePushTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private boolean result;
	private String responseJson;
	/**
	 * When false, doInBackground sends the saved update time; when true, it sends an empty one.
	 */
	private boolean ignoreUpdateTime;
	
	public OfflinePushTask(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the shop's offline_uid, or null when it is absent or JSON null; key does not affect
	 * the result.
	 */
	private String getOfflineUid(String key, JSONObject shopObj) throws JSONException {
		String offlineUid = null;
		
		if(!shopObj.isNull("offline_uid")) {
			offlineUid = shopObj.getString("offline_uid");
		}
		
		return offlineUid;
	}
	
	/**
	 * Overwrites the five cached push text fields with the received ones and stores each received
	 * shop under its offline_uid. That replaces any cached shop with the same uid and drops shops
	 * without one, while cached shops missing from the response stay. The merged data then
	 * replaces the response's data, and the whole response is written to the file.
	 */
	private void mergeReceivedData(String savedJson, String receivedJson) {
		
		try {

			AppUtil.log(LogLevel.ERROR, "savedJson.toString() : " + savedJson);
			AppUtil.log(LogLevel.ERROR, "receivedJson.toString() : " + receivedJson);
			
			JSONObject savedJsonObj = new JSONObject(savedJson);
			JSONObject receivedJsonObj = new JSONObject(receivedJson);
			
			JSONObject savedDataObj = savedJsonObj.getJSONObject("data");				// 캐시된 데이터
			JSONObject receivedDataObj = receivedJsonObj.getJSONObject("data");			// 서버에서 받은 업데이트할 데이터
			
			String title = receivedDataObj.getString("title");
			String message = receivedDataObj.getString("message");
			String image_url = receivedDataObj.getString("image_url");
			String link_url = receivedDataObj.getString("link_url");
			String radius = receivedDataObj.getString("radius");
			
			savedDataObj.put("title", title);
			savedDataObj.put("message", message);
			savedDataObj.put("image_url", image_url);
			savedDataObj.put("link_url", link_url);
			savedDataObj.put("radius", radius);
			
			Iterator<String> receiveIterator = receivedDataObj.keys();
			while(receiveIterator.hasNext()) {
				String key = receiveIterator.next();
				
				// These six keys hold shared push settings; every other key is treated as a shop,
				// and getJSONObject throws if its value is not an object, aborting the merge.
				if(!key.equals("link_url") && !key.equals("image_url") && !key.equals("message") && !key.equals("title") && !key.equals("reg_date") && !key.equals("radius")) {
					
					JSONObject shopObj = receivedDataObj.getJSONObject(key);
					String offlineUUID = getOfflineUid(key, shopObj);
					AppUtil.log(LogLevel.ERROR, "offlineUUID : " + offlineUUID);
					
					if(offlineUUID != null) {
						savedDataObj.put(offlineUUID, shopObj);
					}
				} 
			}
			
			receivedJsonObj.put("data", savedDataObj);
			
			AppUtil.log(LogLevel.ERROR, "savedDataObj.toString() : " + savedDataObj.toString());
			
			cacheOfflineData(true, receivedJsonObj.toString());
			
			AppUtil.log(LogLevel.ERROR, "receivedJsonObj.toString() : " + receivedJsonObj.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With isUpdate true, overwrites the cache file with json and reschedules the alarm. With
	 * false, json is ignored and responseJson is merged into the existing file, or normalised and
	 * written if there is none.
	 */
	private void cacheOfflineData(boolean isUpdate, String json) {
		FileInputStream fis;
		try {
			File file = new File(context.getFilesDir(), "quavalio_offline_shop.txt");
			if(isUpdate) {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(json.getBytes());
				fos.flush();
				fos.close();
				
				OfflinePushManager.getInstance().scheduleAlarm(context);
			} else {
				if(file.exists()) {
					
					fis = new FileInputStream(file);
					
					BufferedReader bufferreader = new BufferedReader(new InputStreamReader(fis));
					String line;
					String resultStr = "";
					while ((line = bufferreader.readLine()) != null) {
						resultStr += line;
					}
					bufferreader.close();
					
					AppUtil.log(LogLevel.INFO, "resultStr : " + resultStr);
					
					// merge receivedJson and savedJson
					mergeReceivedData(resultStr, responseJson);
				} else {
					String swapJsonStr = null;
					try {
						JSONObject swapObject = new JSONObject(responseJson);
						if(!swapObject.isNull("data")) {
							JSONObject replObj = swapObject.getJSONObject("data");
														
							Iterator<String> iterator = replObj.keys();
							
							// clearObj starts as a copy of data; this loop strips every shop
							// entry, leaving only the six shared keys.
							JSONObject clearObj = new JSONObject(replObj.toString());
							while(iterator.hasNext()) {
								String key = iterator.next();
								if(!key.equals("link_url") && !key.equals("image_url") && !key.equals("message")
										&& !key.equals("title") && !key.equals("reg_date") && !key.equals("radius")) {
									clearObj.remove(key);
								}
							}
							
							// A fresh iterator over the original data re-adds each shop under its
							// offline_uid; a shop under key "3" with offline_uid "A7" ends up
							// under "A7".
							iterator = replObj.keys();
							
							while(iterator.hasNext()) {
								
								String key = iterator.next();
								
								if(!key.equals("link_url") && 
										!key.equals("image_url") && 
										!key.equals("message") && 
										!key.equals("title") && 
										!key.equals("reg_date") && 
										!key.equals("radius")) {
									
									JSONObject shopObj = replObj.getJSONObject(key);
									String offlineUUID = getOfflineUid(key, shopObj);
									
									if(offlineUUID != null) {
										clearObj.put(offlineUUID, shopObj);
									}
								}	
							}
							
							swapObject.put("data", clearObj);
							swapJsonStr = swapObject.toString();
							
							AppUtil.log(LogLevel.ERROR, "swapJsonStr.toString() : " + swapJsonStr);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// swapJsonStr stays null when the response has no data or fails to parse; then
					// nothing is written and the alarm is not rescheduled.
					if(swapJsonStr != null) {
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(swapJsonStr.getBytes());
						fos.flush();
						fos.close();
						
						OfflinePushManager.getInstance().scheduleAlarm(context);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * result is true only when the response's result field is true and data is present, and only
	 * then are reg_date saved and the cache updated; malformed JSON or a missing result field ends
	 * in the handler without caching.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		PrefStore prefStore = new PrefStore(context);
		HttpClient client = new HttpClient();

		final String baseUrl = OfflinePushManager.getInstance().getBaseUrl();
		final String adminId = OfflinePushManager.getInstance().getAdminId();
		final String requestUrl = baseUrl + "/list/API/powerapp_info.html";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("admin_id", adminId));
		nameValuePairs.add(new BasicNameValuePair("type", "GET_OFFLINE_PUSH_DATA"));
		
		String updateTime = "";
		
		if(!ignoreUpdateTime) {
			updateTime = prefStore.getString("PREF_OFFLINE_PUSH_UPDATE_TIME", "");
		}
		
		nameValuePairs.add(new BasicNameValuePair("update_time", updateTime));

		int method = HttpClient.METHOD_POST;
		responseJson = client.request(requestUrl, method, nameValuePairs);
		result = false;

		try {
			if (responseJson != null && responseJson.length() > 0) {
				AppUtil.log(LogLevel.ERROR, responseJson);
				JSONObject json = new JSONObject(responseJson);
				result = json.getBoolean("result");

				if(json.isNull("data")) {
					result = false;
				}
				
				if(result) {
					
					JSONObject dataObj = json.getJSONObject("data");
					if(!dataObj.isNull("reg_date")) {
						// Saving reg_date here makes the next request send it as update_time.
						prefStore.putString("PREF_OFFLINE_PUSH_UPDATE_TIME", dataObj.getString("reg_date"));
					}
					
					// json is null because this branch takes the response from the responseJson
					// field set above.
					cacheOfflineData(false, null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {}
	
	/**
	 * Returns the cache file parsed as JSON, or null when it does not exist, cannot be read or
	 * does not parse.
	 */
	public JSONObject readCachedJson() {
		
		FileInputStream fis;
		try {
			File file = new File(context.getFilesDir(), "quavalio_offline_shop.txt");
			if(file.exists()) {
				fis = new FileInputStream(file);
				
				BufferedReader bufferreader = new BufferedReader(new InputStreamReader(fis));
				String line;
				String resultStr = "";
				while ((line = bufferreader.readLine()) != null) {
					resultStr += line;
				}
				bufferreader.close();
				
				return new JSONObject(resultStr);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns each shop object in the cached data, skipping the six shared keys, or null when
	 * there is no cache or no data object.
	 */
	public ArrayList getShopList() throws JSONException {
		JSONObject json = readCachedJson();
		
		if(json == null) {
			return null;
		}
		
		ArrayList shopList = new ArrayList();
		
		if(!json.isNull("data")) {
			JSONObject dataJson = json.getJSONObject("data");
			Iterator<String> iterator = dataJson.keys();
			while(iterator.hasNext()) {
				String key = iterator.next();
				
				if(key.equals("link_url") || key.equals("image_url") || key.equals("message") || key.equals("title") || key.equals("reg_date") || key.equals("radius")) {
					continue;
				}
				
				JSONObject shopObj = dataJson.getJSONObject(key);
				shopList.add(shopObj);
			}
		} else {
			return null;
		}
		
		return shopList;
	}
	
	/**
	 * Returns the push text only when all five fields are present and non-null; otherwise null,
	 * and the listener stops without notifying.
	 */
	public PushContent getPushContent() throws JSONException {
		JSONObject json = readCachedJson();
		
		if(json != null) {
			if(!json.isNull("data")) {
				JSONObject dataJson = json.getJSONObject("data");
				if(!dataJson.isNull("title") && !dataJson.isNull("message") && !dataJson.isNull("image_url") && !dataJson.isNull("link_url") && !dataJson.isNull("radius")) {
					PushContent p = new PushContent(this);
					p.title = dataJson.getString("title");
					p.message = dataJson.getString("message");
					p.imageUrl = dataJson.getString("image_url");
					p.linkUrl = dataJson.getString("link_url");
					p.radius = dataJson.getString("radius");
					return p;
				}
			}
		}
		
		return null;
	}
	
}
