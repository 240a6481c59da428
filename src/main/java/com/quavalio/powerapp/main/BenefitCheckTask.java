/*
 * Asks the server, off the main thread, whether a push item carries a benefit. doInBackground
 * POSTs to powerapp_info.html with the admin id, a request type, an encrypted q value and the push
 * list id, then reads data[pushList].benefit from the JSON reply. Every failure is only printed,
 * so the result then stays false. onPostExecute hands the Boolean to onBenefitResult, which does
 * nothing unless a subclass overrides it.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.os.AsyncTask;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.LogLevel;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class BenefitCheckTask extends AsyncTask<Void, Void, Boolean> {
	
	/**
	 * Stays false unless a successful reply holds a benefit entry for this id; doInBackground
	 * returns it.
	 */
	private boolean benefit;
	private String pushList;
	private Activity activity;
	final MainActivity mainActivity;

    BenefitCheckTask(MainActivity mainActivity, Activity activity, String pushList) {
    	this.mainActivity = mainActivity;
        this.activity = activity;
        // The "|makepowerapp" marker is removed, so the id sent and the key looked up in the reply
        // are the same; for example "123|makepowerapp" becomes "123". A null pushList throws here,
        // before the task runs.
        this.pushList = pushList.replace("|makepowerapp", "");
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... params) {
    	String url = AppConfig.serverUrl + "/list/API/powerapp_info.html";
    	HttpClient httpClient = new HttpClient();
    	List<BasicNameValuePair> qParams = new ArrayList<BasicNameValuePair>();
    	qParams.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
    	qParams.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT_LIST"));
    	
    	// Plain form of q: the admin id, the device id and the literal "powerapp", joined with
    	// "|".
    	String plainQuery =  AppConfig.adminId + "|" + AppUtil.getDeviceId(this.activity) + "|powerapp";
    	AppUtil.log(LogLevel.ERROR, "qParam : " + plainQuery);
        try {
            String encryptedQuery = CryptoUtil.encrypt(plainQuery, "CHANGE_ME_32_BYTE_ENCRYPTION_KEY");
            AppUtil.log(LogLevel.ERROR, "qParam : " + encryptedQuery);
        	qParams.add(new BasicNameValuePair("q", encryptedQuery));
        	qParams.add(new BasicNameValuePair("push_list", this.pushList));
        	AppUtil.log(LogLevel.ERROR, "push_list : " + this.pushList);

	    	String response = httpClient.request(url, HttpClient.METHOD_POST, qParams);
	    	AppUtil.log(LogLevel.ERROR,"response : " + response);

	    	JSONObject jsonObject = new JSONObject(response);
	    	if(jsonObject.getBoolean("result")) {
	    		JSONObject data = jsonObject.getJSONObject("data");
	    		// An empty data object leaves benefit false; a non-empty one without this id makes
	    		// getJSONObject throw JSONException, which is caught below.
	    		if(data.length() > 0) {
	    			benefit = data.getJSONObject(this.pushList).getBoolean("benefit");
	    		}
	    	}
        } catch(InvalidKeyException ie) {
        	ie.printStackTrace();
        } catch(UnsupportedEncodingException ue) {
        	ue.printStackTrace();
        } catch (NoSuchAlgorithmException ae) {
        	ae.printStackTrace();
        } catch (NoSuchPaddingException pe) {
        	pe.printStackTrace();
        } catch (InvalidAlgorithmParameterException ine) {
        	ine.printStackTrace();
        } catch (IllegalBlockSizeException illegal) {
        	illegal.printStackTrace();
        } catch (BadPaddingException be) {
        	be.printStackTrace();
        } catch (JSONException je) {
        	je.printStackTrace();
        } catch (IllegalArgumentException ill) {
        	ill.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }

        return benefit;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
    	onBenefitResult(result);
    }

    /**
     * Called on the main thread with the result; empty here, so a subclass overrides it to act on
     * the answer.
     */
    protected void onBenefitResult(Boolean result) {
    	
    }
}
