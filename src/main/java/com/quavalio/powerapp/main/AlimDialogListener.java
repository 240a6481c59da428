/*
 * On confirm, the listener updates MainActivity's toggle icon, alimValue and stored preference,
 * hides the settings panels, notifies the server and then shows a toast naming the shop.
 */
package com.quavalio.powerapp.main;

import android.content.DialogInterface;
import android.view.View;

import com.quavalio.powerapp.push.util.AlimSettingTask;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import com.quavalio.powerapp.push.util.TokenUpdateTask;


/**
 * Answer of the "turn push off?" confirm dialog: on the positive button push alerts are switched off
 * (the mirror image of the btn_alim Off-to-On branch); any button closes the dialog.
 */
class AlimDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    /**
     * This text is appended in parentheses after the shop name in the toast; it is neither stored
     * nor sent.
     */
    final String date;

    AlimDialogListener(MainActivity activity, String date) {
        this.activity = activity;
        this.date = date;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button changes anything; the negative or neutral button just falls
        // through to the dismiss below.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            PrefStore pref = new PrefStore(activity);
            activity.alimIcon.setImageResource(R.drawable.toggle_off);
            activity.alimValue = "N";
            // alimValue in memory and PREF_ALIM_VALUE are set together, so the screen and the next
            // launch agree.
            pref.putString("PREF_ALIM_VALUE", "N");
            activity.notiConfigLayout.setVisibility(View.GONE);
            activity.alimMannerLayout.setVisibility(View.GONE);
            activity.managerSettingLayout.setVisibility(View.GONE);
            activity.keywordLayout.setVisibility(View.GONE);
            // The member-level setting is sent only for a logged-in user, while the token update
            // with "N" goes out for every device.
            if (SessionManager.getInstance().isLoggedIn()) {
                new AlimSettingTask(activity, false).execute("N");
            }
            new TokenUpdateTask(activity, "N").execute();
            AppUtil.showToast(activity, String.format("알림 수신이 해제되었습니다.\n%s (%s)", AppConfig.values.get(AppConfig.SHOP_NAME), date));
        }
        dialog.dismiss();
    }
}
