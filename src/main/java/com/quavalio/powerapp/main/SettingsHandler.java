/*
 * Refreshes the notification settings screen from stored preferences whenever any message arrives,
 * ignoring its contents. It reads the alert flag, sets the toggle icon and shows or hides the
 * dependent layouts. It then reads the manner-mode flag and its start and end times into the edit
 * fields. Finally it sends the alert value to the server through AlimSettingTask when logged in,
 * and always starts TokenUpdateTask. Later visibility writes overwrite earlier ones, so the last
 * write to alimMannerLayout decides whether it shows.
 */
package com.quavalio.powerapp.main;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quavalio.powerapp.push.util.AlimSettingTask;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import com.quavalio.powerapp.push.util.TokenUpdateTask;


@SuppressLint("HandlerLeak")
public class SettingsHandler extends Handler {

	final MainActivity activity;

	public SettingsHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
			PrefStore pref = new PrefStore(activity);

			activity.alimValue = pref.getString("PREF_ALIM_VALUE", "N");
			
			// 설정이 되어 있으면 on, 설정이 없으면 off
			if (activity.alimValue.equals("Y")) {
				activity.alimValue = "Y";
				if (AppConfig.settings.get(AppConfig.themeKey).equals("DEFAULT")) {
					activity.alimIcon.setImageResource(R.drawable.toggle_on);
				} else {
					activity.alimIcon.setImageResource(R.drawable.toggle_on);
				}
				activity.notiConfigLayout.setVisibility(View.VISIBLE);
				activity.alimMannerLayout.setVisibility(View.VISIBLE);
				activity.managerSettingLayout.setVisibility(View.VISIBLE);
			} else {
				// Any stored value other than "Y" is normalised to "N", so the later checks see
				// only these two values.
				activity.alimValue = "N";
				if (AppConfig.settings.get(AppConfig.themeKey).equals("DEFAULT")) {
					activity.alimIcon.setImageResource(R.drawable.toggle_off);
				} else {
					activity.alimIcon.setImageResource(R.drawable.toggle_off);
				}
				activity.notiConfigLayout.setVisibility(View.GONE);
				activity.alimMannerLayout.setVisibility(View.GONE);
				activity.managerSettingLayout.setVisibility(View.GONE);

			}

			// 키워드 설정
			if (activity.alimValue.equals("N")) {
				activity.alimMannerLayout.setVisibility(View.GONE);
			} else {
				activity.alimMannerLayout.setVisibility(View.VISIBLE);
				// The keyword layout shows only when alerts are on and the keywordEnabledKey
				// setting is exactly "true".
				if (AppConfig.settings.get(AppConfig.keywordEnabledKey).equals("true")) {
					activity.keywordLayout.setVisibility(View.VISIBLE);
				} else {
					activity.keywordLayout.setVisibility(View.GONE);
				}
			}

			// 매너모드 설정
			activity.managerValue = pref.getString("PREF_MANAGER_VALUE", "N");
			String managerStart = pref.getString("PREF_MANAGER_START_VALUE", "");
			String managerEnd = pref.getString("PREF_MANAGER_END_VALUE", "");
			// 설정이 되어 있으면 on, 설정이 없으면 off
			if (activity.managerValue.equals("Y")) {
				activity.managerValue = "Y";
				if (activity.alimValue.equals("N")) {
					activity.alimMannerLayout.setVisibility(View.GONE);
				} else {
					activity.alimMannerLayout.setVisibility(View.VISIBLE);
				}
				activity.startEdit.setText(managerStart);
				activity.endEdit.setText(managerEnd);
			} else {
				activity.managerValue = "N";
				// So alimMannerLayout ends visible only when both the alert and manner values are
				// "Y"; for example, alert "Y" with manner "N" hides it here.
				activity.alimMannerLayout.setVisibility(View.GONE);
				activity.startEdit.setText("");
				activity.endEdit.setText("");
			}

			if (SessionManager.getInstance().isLoggedIn()) {
				AlimSettingTask alimSettingTask = new AlimSettingTask(activity, false);

				// Not waited on; the token update below queues behind it.
				alimSettingTask.execute(new String[] { pref.getString("PREF_ALIM_VALUE", "N") });
			}

			// Runs whether or not the user is logged in, with the same stored alert value.
			TokenUpdateTask tokenTask = new TokenUpdateTask(activity, pref.getString("PREF_ALIM_VALUE",
					"N"));
			tokenTask.execute();

	}

}
