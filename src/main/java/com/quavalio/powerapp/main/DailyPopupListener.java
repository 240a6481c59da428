/*
 * One listener serves every tappable view of the popup and tells them apart by id; a tap on any
 * other view only closes the popup.
 */
package com.quavalio.powerapp.main;

import android.view.View;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.PrefStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Taps in the daily event popup: the image opens the popup link (header PowerApp: PowerApp), "today"
 * hides the popup until tomorrow (PREF_CHECKONEDAY_VALUE = yyyyMMdd); each tap closes the popup.
 */
class DailyPopupListener implements View.OnClickListener {
    final MainActivity activity;

    DailyPopupListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.daily_popup_image) {
            Map<String, String> header = new HashMap<String, String>();
            header.put("PowerApp", "PowerApp");
            // The link loads in the main WebView with the custom header, not in a new screen.
            activity.webView.loadUrl(AppConfig.values.get(AppConfig.POPUP_LINK), header);
        } else if (view.getId() == R.id.daily_popup_today) {
            // Today's date, as eight digits (year, month, day), replaces any earlier value.
            new PrefStore(activity).putString("PREF_CHECKONEDAY_VALUE", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        }
        activity.dailyPopup.dismiss();
        // Cleared so the activity does not keep or reuse a dismissed dialog.
        activity.dailyPopup = null;
    }
}
