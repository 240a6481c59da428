/*
 * One listener handles four checkboxes, told apart by view id; each change is written to
 * preferences at once, with no separate save step.
 */
package com.quavalio.powerapp.main;

import android.widget.CompoundButton;

import com.quavalio.powerapp.push.util.PrefStore;

/**
 * Stores the notification style checkboxes (LED, vibration, sound, screen) that GCMIntentService reads.
 */
class NotiCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    NotiCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // A fresh PrefStore is created for each change; nothing is cached between calls.
        PrefStore pref = new PrefStore(activity);
        // Ids other than the four checkboxes fall through and store nothing.
        switch (button.getId()) {
            case R.id.select_led:
                pref.putBoolean("PREF_LED_VALUE", isChecked);
                break;
            case R.id.select_vibration:
                pref.putBoolean("PREF_VIBRATION_VALUE", isChecked);
                break;
            case R.id.select_sound:
                pref.putBoolean("PREF_SOUND_VALUE", isChecked);
                break;
            case R.id.select_screen:
                pref.putBoolean("PREF_SCREEN_VALUE", isChecked);
                break;
        }
    }
}
