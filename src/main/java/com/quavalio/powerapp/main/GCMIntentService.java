/*
 * Receives GCM push messages, stores each in the local database, and decides whether to post a
 * system notification and refresh the app badge. onMessage routes each incoming intent down one of
 * four paths: a keyword filter when the user turned it on, regular pushes from the configured
 * sender, housekeeping commands marked by a retry extra, and a fallback that only applies a
 * launcher badge. Notifications go through showNotification, which also enforces a fixed daytime
 * window. The user's own quiet range is checked by isOutsideTimeRange and kept in managerAllowed.
 * onRegistered uploads the token only when it differs from the stored one.
 */
package com.quavalio.powerapp.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.quavalio.powerapp.sjh446.db.DatabaseHelper;
import com.quavalio.powerapp.sjh446.receiver.NotificationReceiver;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.BadgeHelper;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.message.BasicNameValuePair;

/**
 * GCM 푸시 메시지를 받고 처리하는 Class
 */
@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Shared by every store method: each call replaces it with a new helper, opens it, writes one
	 * row and closes it, so no connection stays open between calls.
	 */
	private static DatabaseHelper pushDatabase;
	/** 푸시 로그 저장(키와 상태값) */
	private static void storePushLog(Context context, String key, String message) {
		pushDatabase = new DatabaseHelper(context);
		pushDatabase.open();
		pushDatabase.insertLog(key, message);
		pushDatabase.close();
	}
	
	/** 푸시 메시지가 도착했을 때 알림 생성 */
	private static void showNotification(Context context, String message, String url, String title, String key, NotificationOptions options) {
		
		// Key "00" (after dropping the "|makepowerapp" suffix) is shown at any hour; any other key
		// is shown only inside the isDaytime window. For example, "15|makepowerapp" arriving at
		// 22:00 is dropped silently.
		if (key.replace("|makepowerapp", "").equals("00") || isDaytime()) {
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// An empty title falls back to the app name. Otherwise, if the title or message holds
			// a substitution token, the title gets the user's name and the message body is
			// replaced.
			if (title == null || title.isEmpty()) {
				title = context.getString(R.string.app_name);
			}else if (title.indexOf("[NAME]") != -1 || message.indexOf("[NAME]") != -1 || message.indexOf("[COUPON]") != -1 || message.indexOf("[RESERVE]") != -1 || message.indexOf("[POINT]") != -1 || message.indexOf("[EMONEY]") != -1) { 
				/* 치환 문구가 있으면 제목에 사용자 이름을 넣고 본문은 안내 문구로 바꿈 */ 
			    PrefStore mStore = new PrefStore(context);
					// With no stored user name, the token becomes a generic fallback word, so
					// "[NAME]" never reaches the screen.
					String mName = mStore.getString("PREF_USER_NAME", "");
					if (mName == null || mName.isEmpty()) {
						title = title.replace("[NAME]", "고객");
					} else {
						title = title.replace("[NAME]", mName);
					}
				// The whole body is swapped for a fixed notice telling the user to open the in-app
				// notification view, so unresolved tokens such as "[COUPON]" are never displayed.
				message = "알림내용보기에서 내용을 확인하세요!";
			}
			
			Intent notificationIntent = new Intent(context, NotificationReceiver.class);
			notificationIntent.setAction(AppConfig.ACTION_NOTIFICATION);
			notificationIntent.putExtra("push_key", key);
			
			// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent, so
			// tapping any notification delivers only the most recent push_key to
			// NotificationReceiver.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// When the url yields no bitmap, the null picture skips the big-picture style below
			// and a plain text notification is posted.
			Bitmap picture = AppUtil.loadBitmap(url);
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher).setTicker(message).setContentTitle(title).setContentText(message).setAutoCancel(true);
			// On Lollipop and later, the monochrome bell icon, launcher large icon and grey accent
			// are used for one specific SHOP_ID, or for any device whose brand differs from the
			// one excluded in the second condition.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppConfig.SHOP_ID.equals("sampleshop")){
				notificationBuilder.setSmallIcon(R.drawable.noti_bell);
				notificationBuilder.setLargeIcon(largeIcon);
				notificationBuilder.setColor(Color.parseColor("#7A7A7A"));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Build.BRAND.equals("samsung")) {
				notificationBuilder.setSmallIcon(R.drawable.noti_bell);
				notificationBuilder.setLargeIcon(largeIcon);
				notificationBuilder.setColor(Color.parseColor("#7A7A7A"));
			}
			   
			if (picture != null) {
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
							 bigPictureStyle.setBigContentTitle(title);
							 bigPictureStyle.setSummaryText(message);
							 bigPictureStyle.bigPicture(picture);
				notificationBuilder.setStyle(bigPictureStyle);
			}
			
			// applyTo may return a different builder, so the result is reassigned. The priority
			// and content intent are set afterwards so the options cannot override them.
			notificationBuilder = options.applyTo(context, notificationBuilder);
			notificationBuilder.setContentIntent(contentIntent);
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			 
			// The fixed id 100 means each new push replaces the previous notification instead of
			// stacking.
			notificationManager.notify(100, notificationBuilder.build());
		}
	}
	
	/** 푸시 로그 저장 */
	private static void storePushRecord(Context context, String message, String url, String title, String key, String load_url) {
		pushDatabase = new DatabaseHelper(context);
		pushDatabase.open();
		pushDatabase.insertRecord(message, url, title, key, load_url);
		pushDatabase.close();
	}
	
	/** 푸시 로그 시간과 함께 저장 */
	private static void storePushRecordWithTime(Context context, String message, String url, String title, String key, String load_url, String ctp, String read, String retry) {
		// Stamps the record with date and time of day; storePushRecordDateOnly writes the same row
		// with the date alone.
		SimpleDateFormat curDateFormat = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
	    Date date = new Date(System.currentTimeMillis());
	    String time = curDateFormat.format(date);
	    pushDatabase = new DatabaseHelper(context);
		pushDatabase.open();
		pushDatabase.insertRecordWithTime(message, title, url, time, key, load_url, ctp, read, retry);
		pushDatabase.close();
	}
	
	/** 푸시 토큰 서버로 등록 */
	private void registerToken(Context context, String token, boolean isNewToken, boolean isEnabled) {
		// Only a new token is uploaded; onRegistered passes false when the token matches the
		// stored one, and then nothing is sent.
		if (isNewToken) {
			String deviceId = AppUtil.getDeviceId(context);
			String tokenHash = AppUtil.getDeviceToken(context);
			if (tokenHash != null && tokenHash.isEmpty()) {
			}
			PrefStore mPrefs = new PrefStore(context);
			// Falls back to "N" here, whereas onMessage reads the same preference with a fallback
			// of "Y".
			String pref_alim = mPrefs.getString("PREF_ALIM_VALUE", "N");
			String pref_user = mPrefs.getString("PREF_USER_NAME", "");
			String encodedUserName = "";
			try {
				encodedUserName = URLEncoder.encode(pref_user, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String pref_hp = mPrefs.getString("PREF_USER_ID", "").trim();
			String encryptedData = "";
			try {
				// If any crypto exception is thrown, encryptedData stays "" and the request is
				// still sent with an empty uuid.
				encryptedData = CryptoUtil.encrypt(deviceId, "YOUR_ENCRYPTION_KEY");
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
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair> ();
			// Newline characters are removed from the encrypted value so it travels as a single
			// form field.
			params.add(new BasicNameValuePair("uuid", encryptedData.replace("\n", "")));
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("app_id", "ANDROID"));
			params.add(new BasicNameValuePair("shop_id", AppConfig.SHOP_ID));
			params.add(new BasicNameValuePair("hp_num", pref_hp));
			params.add(new BasicNameValuePair("alim_yn", pref_alim));
			params.add(new BasicNameValuePair("user_name", encodedUserName));
			params.add(new BasicNameValuePair("common_uuid", AppUtil.getCommonUuid(context)));
			// All fields are posted to the server's insert_token_new endpoint by TokenUploader,
			// launched with start().
			TokenUploader uploader = new TokenUploader(this, AppConfig.PUSH_URL + "api/insert_token_new.html", params);
			uploader.start();
		}
	}

	/** 푸시 메시지 조용히 시간 */
	private static boolean isDaytime() {
		
		// Builds today's 08:01:00 and 21:00:00 from daytimeStart and daytimeEnd and requires the
		// current time to lie strictly between them. For example, 07:59 gives false and 12:00
		// gives true.
		Calendar current = Calendar.getInstance();
		
		Calendar start = Calendar.getInstance();
		start.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DATE), daytimeStart[0], daytimeStart[1], daytimeStart[2]);
		
		Calendar end = Calendar.getInstance();
		end.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DATE), daytimeEnd[0], daytimeEnd[1], daytimeEnd[2]);
		
		return current.after(start) && current.before(end);
	}
	
	/** 알림 받을 설정 분석할 매서드 */
	private boolean isOutsideTimeRange(String start, String end) {
		// Expects start and end as "H:mm" or "HH:mm". Without a ':' the minute part stays null and
		// parseInt throws. Returns true when the current time lies outside the range.
		Calendar time = Calendar.getInstance();
		
		String[] mStart = start.split(":");
		String[] mEnd = end.split(":");
	    String[] string;
	    
	    String startH = null;
	    String startOm = null;
	    String endH = null;
	    String endOm = null;
	    
	    // Index 0 yields the hour and any later index the minute. A leading zero is cut to one
	    // digit, so "09" becomes "9" and "00" becomes "0".
	    for(int i = 0; i < mStart.length; i++) {
			string = mStart;
			if (i == 0) {
				startH = string[0];
				if (startH.startsWith("0"))
					startH = startH.substring(1, 2);
			} else {
				startOm = string[1];
				if (startOm.startsWith("0"))
					startOm = startOm.substring(1, 2);
			}
		}
	    
	    for(int i = 0; i < mEnd.length; i++) {
			string = mEnd;
			if (i == 0) {
				endH = string[0];
				if (endH.startsWith("0"))
					endH = endH.substring(1, 2);
			} else {
				endOm = string[1];
				if (endOm.startsWith("0"))
					endOm = endOm.substring(1, 2);
			}
		}
	    
	    // Seconds of the current time are ignored, so the comparison is made at whole-minute
	    // resolution.
	    int now = toSeconds(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
	    int startTime = toSeconds(Integer.parseInt(startH), Integer.parseInt(startOm));
	    int endTime = toSeconds(Integer.parseInt(endH), Integer.parseInt(endOm));
	    
	    // Both bounds are inclusive. With "09:00"–"18:00", 12:30 gives now=45000, which lies
	    // within 32400..64800, so the method returns false and the notification is held back.
	    if(startTime <= now && endTime >= now) {
	    	return false;
	    } else {
	    	return true;
	    }
	}
	
	/**
	 * Converts a clock time to seconds since midnight, for example 9:30 → 9*3600 + 30*60 = 34200.
	 */
	public int toSeconds(int hours, int minutes) {
		return hours * 60 * 60 + minutes * 60;
	}
	
	/**
	 * Per-instance gate for the user's quiet range. When the stored start or end preference is
	 * empty, it is not recomputed and keeps whatever an earlier message on this instance set.
	 */
	private boolean managerAllowed = true;
	/**
	 * Hour, minute and second bounds read by isDaytime; notifications with keys other than "00"
	 * appear only between them.
	 */
	private static final int[] daytimeStart = { 8, 1, 0 };
	private static final int[] daytimeEnd = { 21, 0, 0 };
	
	//앱이 실행 중이면 뱃지 갱신 브로드캐스트 전송
		private void updateBadge(Context context) {
			String topTask = null;
			// The badge broadcast is sent only when this app is on top or in the foreground. Older
			// releases check the top task and Lollipop and later the top process, and otherwise
			// nothing is broadcast.
			if (this.getApplication() != null) {
				ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					topTask = AppUtil.findTopTask(mActivityManager);
				} else {
					topTask = AppUtil.findTopProcess(mActivityManager);
				}
				boolean isAppOnForeground = AppUtil.isAppForeground(context);
				
				if ((topTask != null && topTask.equals(context.getPackageName())) || isAppOnForeground) {
					Intent intent = new Intent("com.quavalio.powerapp.sjh446.pushbadge");
					sendBroadcast(intent);
				}
			
			}
		}
		
		
		private static void storePushRecordDateOnly(Context context, String message, String url, String title, String key, String load_url, String ctp, String read, String retry) {
			// Same as storePushRecordWithTime except the stored time holds only the date.
			SimpleDateFormat curDateFormat = new SimpleDateFormat("yyy/MM/dd");
		    Date date = new Date(System.currentTimeMillis());
		    String time = curDateFormat.format(date);
		    pushDatabase = new DatabaseHelper(context);
			pushDatabase.open();
			pushDatabase.insertRecordWithTime(message, title, url, time, key, load_url, ctp, read, retry);
			pushDatabase.close();
		}
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Only GCM receive intents are processed; every other action is ignored.
		if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			String message = intent.getStringExtra("message");
			String title = intent.getStringExtra("title");
			String url = intent.getStringExtra("url");
			String key = intent.getStringExtra("key");
			String load_url = intent.getStringExtra("load_url");
			String ctp = intent.getStringExtra("ctp");
			String retry = intent.getStringExtra("retry");
			
			AppUtil.log(LogLevel.DEBUG, "mKey :" + key);
			AppUtil.log(LogLevel.DEBUG, "mUrl :" + url);
			AppUtil.log(LogLevel.DEBUG, "mLoadUrl :" + load_url);
			AppUtil.log(LogLevel.DEBUG, "mMessage :" + message);
			AppUtil.log(LogLevel.DEBUG, "mTitle :" + title);
			AppUtil.log(LogLevel.DEBUG, "mCTP :" + ctp);
			AppUtil.log(LogLevel.DEBUG, "mRetry :" + retry);
			try {
				// Message and title arrive URL-encoded in EUC-KR. If the message is null, the
				// exception skips decoding the title too, and both keep their raw values.
				message = URLDecoder.decode(message, "EUC-KR");
				title = URLDecoder.decode(title, "EUC-KR");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}

			PrefStore mPrefs = new PrefStore(this);
			// Notifications are enabled unless the user explicitly stored something other than
			// "Y".
			String mAlimValue = mPrefs.getString("PREF_ALIM_VALUE", "Y");
			PrefStore ComStore = new PrefStore(context);
			String AlimToggle = ComStore.getString("PREF_ALIM_KEYWORD_TOGGLE", null);
			// LED, vibration, sound and screen flags default to on and are applied to the builder
			// inside showNotification.
			NotificationOptions mOptions = new NotificationOptions(this);
			mOptions.ledEnabled = mPrefs.getBoolean("PREF_LED_VALUE", true);
			mOptions.vibrationEnabled = mPrefs.getBoolean("PREF_VIBRATION_VALUE", true);
			mOptions.soundEnabled = mPrefs.getBoolean("PREF_SOUND_VALUE", true);
			mOptions.screenEnabled = mPrefs.getBoolean("PREF_SCREEN_VALUE", true);
			String keyword_value = null;
			int size = 0;
			boolean keywordMatched = false;
			
			
			keyword_value = ComStore.getString("PREF_ALIM_KEYWORD", null);
			// With the keyword toggle on, any stored keyword string, even an empty one, sends the
			// message into this filter branch. Splitting "" on "," gives one empty element, so size
			// becomes 1. Empty entries are skipped, so such a message only updates the badge.
			if(keyword_value != null && "on".equals(AlimToggle)) {
				String keyword[] = keyword_value.split(",");
				
				if (keyword != null) {
					try {
						size = keyword.length;
						if(size > 0) {
							
							String mKey = key.replace("|makepowerapp", "");
							// Keyword matching is skipped only when the key is "00" and ctp is
							// "Y"; keywordMatched then stays false and no notification is shown. A null key
							// throws here and is caught below, also leaving keywordMatched false.
							if (mKey == null || !mKey.equals("00") || ctp == null || !ctp.equals("Y") ) {
								for(int i = 0; i < size; i++){
									
									if (keyword[i] != null && keyword[i].length() != 0) {
										if (title != null && message != null) {
											if (title.contains(keyword[i]) || message.contains(keyword[i])) {
												keywordMatched = true;
												break;
											}
										}
									}
								}
							}
						}
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
				}
			}
			// size is non-zero only after the keyword branch ran. Such messages are handled
			// entirely here, with no sender/type check and no quiet-range check; only
			// showNotification's daytime gate still applies.
			if(size > 0) {
				if(keywordMatched == true) {
					if(mAlimValue.equals("Y")) {
						showNotification(context, message, url, title, key, mOptions);
						updateBadge(context);
					}else {
						// Reaching this branch requires the toggle to be "on", so a matched
						// message with notifications disabled still updates the badge.
						if (AlimToggle != null && AlimToggle.equals("on")) {
							updateBadge(context);
						}
					}
				} else {
					updateBadge(context);
				}
				AppUtil.incrementBadgeCount(context);
				storePushRecordDateOnly(context, message, url, title, key, load_url, ctp, "Y", "Y");
			} else if (from != null && type != null) {
			if (from.equals(AppConfig.SENDER_ID) && type.equals("powerapp")) {
				
				if (title == null || title.isEmpty()) {
					title = context.getString(R.string.app_name);
				}
				
				AppUtil.incrementBadgeCount(context);
				storePushRecordWithTime(context, message, url, title, key, load_url, ctp, "Y", "N");
				
				// Example: "123|makepowerapp" with no ctp stores "123" as PREF_BADGE_PUSH_LOG. A
				// key that is not numeric, other than "00" or "location", throws
				// NumberFormatException here.
				String mKey = key.replace("|makepowerapp", "");
				if (!mKey.equals("00") && !mKey.equals("location") && (ctp == null || ctp.isEmpty())) {
					if (Integer.parseInt(mKey) > -2) {
						mPrefs.putString("PREF_BADGE_PUSH_LOG", mKey);
					}
				}
				
				String mManagerValue = mPrefs.getString("PREF_MANAGER_VALUE", "Y");
				String mStartStr = mPrefs.getString("PREF_MANAGER_START_VALUE", "");
				String mEndStr = mPrefs.getString("PREF_MANAGER_END_VALUE", "");
				// Without both bounds stored, managerAllowed keeps its previous value, which is
				// true on a fresh instance.
				if (mStartStr.isEmpty() || mEndStr.isEmpty()) {
					// do nothing
				} else {
					managerAllowed =  isOutsideTimeRange(mStartStr, mEndStr);
				}
				
				mOptions.ledEnabled = mPrefs.getBoolean("PREF_LED_VALUE", true);
				mOptions.vibrationEnabled = mPrefs.getBoolean("PREF_VIBRATION_VALUE", true);
				mOptions.soundEnabled = mPrefs.getBoolean("PREF_SOUND_VALUE", true);
				mOptions.screenEnabled = mPrefs.getBoolean("PREF_SCREEN_VALUE", true);
				
				AppUtil.log(LogLevel.DEBUG, "mAlimValue : " + mAlimValue + ", mManagerValue : " + mManagerValue);
				// With the manager setting "Y", the quiet range is honoured; with any other value,
				// the notification is shown whenever alerts are enabled.
				if (mAlimValue.equals("Y")) {
					if (mManagerValue.equals("Y")) {
						if (managerAllowed) {
							showNotification(context, message, url, title, key, mOptions);
							managerAllowed = true;
						}
					}
					else {
						showNotification(context, message, url, title, key, mOptions);
						managerAllowed = true;
					}
				}
				updateBadge(context);
			}
			} else if (retry != null) {
					// Retry commands act only when type is null. "re" stores a record without a
					// time, "del_n" and "del_y" log the key's state, and "ins" stores and badges
					// without notifying.
					if (type == null && retry.equals("re")) {
						storePushRecord(this, message, url, title, key, load_url);
					} else if (type == null && retry.equals("del_n")) {
						storePushLog(this, key, "N");
					} else if (type == null && retry.equals("del_y")) {
						storePushLog(this, key, "Y");
					} else if (type == null && retry.equals("ins")) {
					
					
					String mKey = key.replace("|makepowerapp", "");
					if (!mKey.equals("00") && !mKey.equals("location") && (ctp == null || ctp.isEmpty())) {
						if (Integer.parseInt(mKey) > -2) {
							mPrefs.putString("PREF_BADGE_PUSH_LOG", mKey);
						}
					}
					
					AppUtil.incrementBadgeCount(context);
					storePushRecordDateOnly(context, message, url, title, key, load_url, ctp, "Y", "Y");
					updateBadge(context);
				}
			} else /*삼성폰 스마트폰 뱃지 설정때매*/ {
					// Reached when there is no keyword match path, no from/type pair and no retry
					// extra. The launcher badge is applied only if a specific device-maker package
					// is installed; a missing package leaves isInstall false.
					boolean isInstall = false;
					try {
						  context.getPackageManager().getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA);
						  isInstall = true;
					 } catch(PackageManager.NameNotFoundException e) {
					}
					
			    		if(isInstall) {
				  		   BadgeHelper.applyBadge(this);
						  }
			    	}
		}
	}

	@Override
	protected String[] getSenderIds(Context context) {
		// Registration uses the single sender ID from AppConfig, the same value onMessage compares
		// against the "from" extra.
		return new String[] { AppConfig.SENDER_ID };
	}

	/**
	 * Registration errors are ignored; nothing is logged or retried here.
	 */
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		// Compares the new registration id with the stored one. Only a changed id is saved and
		// uploaded, so repeated registrations with the same token send no request.
		PrefStore mPrefs = new PrefStore(this);
		String mRegId = mPrefs.getString("PREF_TOKEN_VALUE", "");
		

		if (mRegId.equals(registrationId)) {
			registerToken(context, registrationId, false, false);
		} else {

			mPrefs.putString("PREF_TOKEN_VALUE", registrationId);
			registerToken(context, registrationId, true, true);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
}
