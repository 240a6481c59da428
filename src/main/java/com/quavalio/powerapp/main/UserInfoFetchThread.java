/*
 * Background thread that sends the saved user ID, Base64-encoded, and the login ID key to the
 * shop's powerapp_join API as an update_user_info POST. It reads back the push agreement, an
 * update flag and optional account values. The account values stay in this thread's fields. The
 * push agreement, the update flag and this thread are then handed to UserInfoUpdateTask on the UI
 * thread through runOnUiThread.
 */
package com.quavalio.powerapp.main;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.LoadingDialog;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;

class UserInfoFetchThread extends Thread {
   final MainActivity activity;
    private Context context;
    /**
     * Filled only from JSON keys that are present; each stays "" when its key is absent or the
     * request fails, and UserInfoUpdateTask treats that as no value.
     */
    String group = "";
    String reserve = "";
    String emoney = "";
    String point = "";
    String coupon = "";
    /**
     * Dismissed by UserInfoUpdateTask on the UI thread, not here; it may be null.
     */
    LoadingDialog loadingDialog;
    private String loginIdKey;

   public UserInfoFetchThread(MainActivity activity, Context context, LoadingDialog loadingDialog, String loginIdKey) {
      super();
       this.activity = activity;
      this.context = context;
      this.loadingDialog = loadingDialog;
       this.loginIdKey = loginIdKey;
   }
   
   @Override
   public void run() {
      
        HttpClient l_HttpClient;
        List<NameValuePair> l_ParamList;
        String l_ResultData;
        String targetUrl = "";
        String adminId = "";
        String shopId = "";
        String userId = "";
        // Stays "Y" unless push_agree is read, so a null response or an earlier JSON error leaves
        // push receiving agreed.
        String pushAgree = "Y";

       // Stays false unless the server reports user_update for a non-empty user ID.
       boolean userUpdated = false;

      adminId = AppConfig.adminId;
      
      PrefStore prefStore = new PrefStore(context);
      userId = prefStore.getString("PREF_USER_ID", "");
      
      // Encoded with Base64.DEFAULT flags before sending; the emptiness check further down tests
      // this encoded form.
      userId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);
      
      
      l_HttpClient = new HttpClient();
      shopId = AppConfig.configMap.get(AppConfig.shopIdKey);
      
      targetUrl = AppConfig.shopUrl + "list/API/powerapp_join.html";

      l_ParamList = new ArrayList<NameValuePair>();

        // Debug mode sends admin_id "tester" in place of AppConfig.adminId; the other three
        // parameters are the same.
        if (AppConfig.debugMode) {
            l_ParamList.add(new BasicNameValuePair("admin_id", "tester"));
            l_ParamList.add(new BasicNameValuePair("type", "update_user_info"));
            l_ParamList.add(new BasicNameValuePair("user_id", userId));
           l_ParamList.add(new BasicNameValuePair("login_id_key", loginIdKey));
        } else {
            l_ParamList.add(new BasicNameValuePair("admin_id", adminId));
            l_ParamList.add(new BasicNameValuePair("type", "update_user_info"));
            l_ParamList.add(new BasicNameValuePair("user_id", userId));
           l_ParamList.add(new BasicNameValuePair("login_id_key", loginIdKey));
        }
      
        // POSTs to AppConfig.shopUrl + "list/API/powerapp_join.html"; a null result skips parsing.
        l_ResultData = l_HttpClient.request(targetUrl, HttpClient.METHOD_POST, l_ParamList);
      
        AppUtil.log(LogLevel.ERROR, l_ResultData);
        
        if (l_ResultData != null) {
           try {
              JSONObject l_ResultJson = new JSONObject(l_ResultData);
                // result, msg and push_agree are required: if one is missing, getString throws
                // JSONException and the later fields are not read.
                boolean result = Boolean.valueOf(l_ResultJson.getString("result")).booleanValue();
                String message = l_ResultJson.getString("msg");
                pushAgree = l_ResultJson.getString("push_agree");
              // With no user ID, the update flag stays false whatever the server says.
              if (userId == null || userId.length() == 0) {
                  userUpdated = false;
              } else {
                  // Boolean.valueOf gives true only for "true" in any letter case; any other text
                  // gives false.
                  userUpdated = Boolean.valueOf(l_ResultJson.getString("user_update"));
              }
                if (l_ResultJson.has("user_group")) {
                    this.group = l_ResultJson.getString("user_group");
                }

                if (l_ResultJson.has("user_reserve")) {
                    reserve = l_ResultJson.getString("user_reserve");
                }

                if (l_ResultJson.has("user_emoney")) {
                    emoney = l_ResultJson.getString("user_emoney");
                }

                if (l_ResultJson.has("user_point")) {
                    point = l_ResultJson.getString("user_point");
                }

                if (l_ResultJson.has("user_coupon")) {
                    coupon = l_ResultJson.getString("user_coupon");
                }
              
           } catch (JSONException e) {
              // On a JSON error the trace is printed, and the UI update is still posted with
              // whatever was read so far.
              e.printStackTrace();
           }
            
        // 가져오기 실패시 defaultvalue 인 Y 값으로 푸시수신 대처.
        } else {
           
           pushAgree = "Y"; // 푸시 수신 동의가 디폴트.
        }
        // The PrefStore built here goes along, so UserInfoUpdateTask reads user data from the same
        // store.
        activity.runOnUiThread(new UserInfoUpdateTask(this, prefStore, pushAgree, userUpdated));
   }
}
