/*
 * Registers the device's push settings with the push server in the background. It reads the stored
 * user id and name from PrefStore and sends them in one POST with the shop id, the alimYn flag and
 * an encrypted device key. The response is only logged, and nothing is returned to the caller.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TokenUpdateTask extends AsyncTask<Void, Void, Void>{

	private Context context;
	/**
	 * Sent unchanged as alim_yn.
	 */
	private String alimYn;

	public TokenUpdateTask(Context context, String alimYn) {
		this.context = context;
		this.alimYn = alimYn;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		PrefStore prefStore = new PrefStore(context);

		// Missing values default to empty strings, which are still sent; the stored user id goes
		// out as hp_num.
		String hpNum = prefStore.getString("PREF_USER_ID", "");
		String userName = prefStore.getString("PREF_USER_NAME", "");
		
		String encodedUserName = "";
		try {
			// Example: "Kim Lee" becomes "Kim+Lee", because spaces turn into '+'; if encoding
			// threw, the name would be sent empty.
			encodedUserName = URLEncoder.encode(userName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient httpClient = new HttpClient();
		// Creating HTTP Post
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("shop_id", AppConfig.SHOP_ID));
		parameters.add(new BasicNameValuePair("alim_yn", alimYn));
		parameters.add(new BasicNameValuePair("user_name", encodedUserName));
		AppUtil.log(LogLevel.INFO, "userName : " + userName + ", encodedName : " + encodedUserName);
		parameters.add(new BasicNameValuePair("hp_num", hpNum));
		
		// keycode is the encryption of "powerapp|" followed by the AppUtil.getDeviceInfo output.
		String qParam = "powerapp|" + AppUtil.getDeviceInfo(context);
		AppUtil.log(LogLevel.ERROR, "qParam : " + qParam);
		
		// The request sits inside this try, so any encryption exception skips the POST entirely
		// and is only printed.
		try {
    		String keyCode = CryptoUtil.encrypt(qParam, "YOUR_ENCRYPTION_KEY");
    		AppUtil.log(LogLevel.ERROR, "qParam : " + keyCode);
    		parameters.add(new BasicNameValuePair("keycode", keyCode));
    		// The response is only logged; a null or error reply changes nothing.
    		String response = httpClient.request(AppConfig.PUSH_URL + "api/update_token_new.html", HttpClient.METHOD_POST, parameters);
    		AppUtil.log(LogLevel.ERROR, "response : " + response);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
