/*
 * Handles the broadcast sent when a push notification is tapped. It lowers the badge count and,
 * for numeric keys, stores the key and posts push stats. It then decides what to open from which
 * app is in front. If this app shows the push history, that screen is restarted and the open is
 * reported to CRM. In every other case, including when no foreground app is found, the intro
 * screen opens as a direct link stamped with the click time.
 */
package com.quavalio.powerapp.sjh446.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.crm.sdk.CrmManager;
import com.quavalio.powerapp.main.IntroActivity;
import com.quavalio.powerapp.main.PushHistoryActivity;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
	
	/**
	 * Set from the push_key extra of each handled broadcast and read again in the later branches
	 * of onReceive.
	 */
	private String pushKey;
	
	/**
	 * Used from Lollipop on. Only the first entry of the running-process list is checked, and it
	 * counts as the front app only when its importance is FOREGROUND; otherwise null is returned.
	 * The process name serves as the package name, and the push-history flag comes from
	 * SessionManager.
	 */
	private AppState findTopProcess(ActivityManager am) {
		
		AppState topApp = null;
		
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses(); 
		if(runningProcesses == null || runningProcesses.size() == 0){
			return topApp;
		}
		
		ActivityManager.RunningAppProcessInfo info = runningProcesses.get(0);
		topApp = new AppState(this);
		if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
			topApp.packageName = info.processName;
			topApp.isPushHistoryOpen = SessionManager.getInstance().isPushHistoryOpen();
		}else{
			topApp = null;
		}
		
		return topApp;
	}
	
	/**
	 * Lowers the stored badge count by one without going below zero: 3 becomes 2, 0 stays 0, and a
	 * stored negative value is reset to 0. The result is saved and passed to
	 * AppUtil.setBadgeCount.
	 */
	private void updateBadgeCount(Context context) {

		PrefStore prefs = new PrefStore(context);

		int badgeCount = prefs.getInt("PREF_BADGE_COUNT", 0);

		if (badgeCount > 0) {
			badgeCount = badgeCount - 1;
		}

		if (badgeCount < 0) {
			badgeCount = 0;
		}
		
		prefs.putInt("PREF_BADGE_COUNT", badgeCount);
		AppUtil.setBadgeCount(context, badgeCount);
	}

	/**
	 * Used before Lollipop. It reads the top activity of the most recent task, and push history
	 * counts as open only when that activity's class name matches exactly.
	 */
	private AppState findTopTask(ActivityManager am) {
		AppState topApp = null;
		
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1); 
		if(tasks == null || tasks.size() == 0){
			return topApp;
		}
		
		ComponentName topActivity = tasks.get(0).topActivity;
		topApp = new AppState(this);
		topApp.packageName = topActivity.getPackageName();
		AppUtil.log(LogLevel.ERROR, "topRunningTaskInfo.mPackage :" + topApp.packageName);
		
		topApp.isPushHistoryOpen = false;
		if(topActivity.getClassName().equals("com.quavalio.powerapp.main.PushHistoryActivity")){
			topApp.isPushHistoryOpen = true;
		}
		
		return topApp;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtil.log(LogLevel.ERROR, "intent action : " + intent.getAction());
		// Every other action is ignored.
		if (intent.getAction().equals("com.quavalio.powerapp.sjh446.noti.RECEIVED")) {
			updateBadgeCount(context);
			
			AppUtil.log(LogLevel.ERROR, "push : " + intent.getDataString());
			pushKey = intent.getStringExtra("push_key");
			// After the suffix is removed, any key other than "00" or "location" is passed to
			// Integer.parseInt below, which throws NumberFormatException on non-numeric text.
			pushKey = pushKey.replace("|makepowerapp", "");
			
			//1. Push log전송
			boolean isLocation = false;
			if(pushKey.equals("location")) isLocation = true;
			if(!pushKey.equals("00") && !isLocation){
				// Keys of -1 and above, such as "12" or "-1", are saved with a timestamp and
				// trigger the stats post; -2 and below skip it.
				if(Integer.parseInt(pushKey) > -2){
					PrefStore prefs = new PrefStore(context);
					prefs.putString("PREF_ONETIME_RKEY_VALUE", pushKey);
		        	prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtil.getDate("yyyy-MM-dd HH:mm:ss"));
					
					String url = AppConfig.PUSH_URL + "api/daily_push_stats2.html";
					// The task runs asynchronously, so PREF_STATICINIT is set without waiting for
					// the post to finish.
					PushStatsTask task = new PushStatsTask(this);
					task.setParams(pushKey, context);
					task.execute(new String[]{url});
		        	prefs.putBoolean("PREF_STATICINIT", true);
				}
			}
	    	
			String pkgName = null;
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			AppState topApp;
			
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
				topApp = findTopTask(am);
			}else{
				topApp = findTopProcess(am);
			}
	        
	        // With no foreground app found, the intro screen is opened as a direct link.
	        if(topApp == null){
	        	
				AppUtil.log(LogLevel.ERROR, "topActivity : null");
	        	
	        	Intent i = new Intent();
		        i.setClass(context, IntroActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        i.putExtra("direct_link", "Y");
		        i.putExtra("noticlick", AppUtil.getDate("yyyyMMddHHmmss"));
		        context.startActivity(i);
	        }else{
	        	pkgName = topApp.packageName;
				AppUtil.log(LogLevel.ERROR, "topActivity : " + pkgName);
	        	
	        	if (pkgName.equals("com.quavalio.powerapp.sjh446")){ //해당 앱이 최상위로 있다면
		            if (topApp.isPushHistoryOpen){//현재 PushHistory가 실행 중이라면
		            	
		            	// The same key rule as above applies: only numeric keys of -1 or more
		            	// report the open to CRM.
		            	if(!pushKey.equals("00") && !isLocation){
							if(Integer.parseInt(pushKey) > -2){
					        	String crmDate = AppUtil.getDate("yyyyMMddHHmmss");
					        	// App info goes to CRM only while AppConfig.crmSentOnce is
					        	// false; the flag is set right after sending.
					        	if(!AppConfig.crmSentOnce){ //CRM에 한 번만 전송
					            	CrmManager.getInstance().sendAppInfo(context, false, AppUtil.getAppInfo(context), AppUtil.getDeviceInfo(context), AppConfig.shopId, AppConfig.GCM_SENDER_ID, crmDate);
					        		AppConfig.crmSentOnce = true;
					        	}
					        	CrmManager.getInstance().sendPushOpen(context, pushKey);
							}
						}
			            ((PushHistoryActivity)PushHistoryActivity.instance).finish();
			            
			            // The instance held in PushHistoryActivity.instance is finished and a new
			            // one is started in a new task, so that field must be set while the
			            // history screen is open.
			            Intent i = new Intent();
			            i.setClass(context, PushHistoryActivity.class);
				        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        context.startActivity(i);  

		            }else{//현재 PushHistory가 실행 중이 아니라면
		            	Intent i = new Intent();
				        i.setClass(context, IntroActivity.class);
				        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        i.putExtra("direct_link", "Y");
				        i.putExtra("noticlick", AppUtil.getDate("yyyyMMddHHmmss"));
				        context.startActivity(i);  
		            }
		        }else {
	        		// Another app is in front, so the intro screen launches the same way as when
	        		// no foreground app is found.
	        		AppUtil.log(LogLevel.ERROR, "ELSE!!");
			    	Intent i = new Intent();
			        i.setClass(context, IntroActivity.class);
			        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        i.putExtra("direct_link", "Y");
			        i.putExtra("noticlick", AppUtil.getDate("yyyyMMddHHmmss"));
			        context.startActivity(i);  
		        }
	        }
		}
	}
}
