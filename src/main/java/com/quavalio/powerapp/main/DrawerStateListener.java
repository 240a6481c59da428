/*
 * Listens to the menu drawer, reaching the main activity through its intro runnable's handler.
 * Slide offsets are gathered in groups of three to decide whether the drawer is opening. An
 * opening group refreshes the main state and turns location push off when location is disabled. It
 * also asks the page for its login state once per drawer session. The shared menuLoaded flag is
 * cleared on open and close and set once that check has been considered. Closing saves the manager
 * start and end fields to preferences when the manager value is Y.
 */
package com.quavalio.powerapp.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.quavalio.powerapp.offlinepush.OfflinePushManager;
import com.quavalio.powerapp.offlinepush.PushAlarmReceiver;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.PrefStore;

import java.util.ArrayList;

class DrawerStateListener implements DrawerLayout.DrawerListener {

    final IntroAnimRunnable owner;
    /**
     * Slide offsets collected since the last group of three; emptied after each group.
     */
    private ArrayList positions;

    DrawerStateListener(IntroAnimRunnable owner) {
        super();
        this.owner = owner;
        positions = new ArrayList();
    }

    public void onDrawerStateChanged(int newState) {
    }

    public void onDrawerOpened(View drawerView) {
        this.owner.owner.activity.menuLoaded = false;
    }

    public void onDrawerSlide(View view, float slideOffset) {
        positions.add(Float.valueOf(slideOffset));

        // 세 번의 슬라이드 값으로 열리는 방향인지 판단
        if (positions.size() == 3) {
            // Compares the first and third offsets: 0.2, 0.3, 0.5 is growing, so the drawer counts
            // as opening, while 0.5, 0.3, 0.2 counts as sliding away. Equal ends also count as
            // opening.
            boolean slidingAway = ((Float) positions.get(0)).floatValue() > ((Float) positions.get(2)).floatValue();
            if (!slidingAway) {
                this.owner.owner.activity.refreshMainState();
                OfflinePushManager pushManager = OfflinePushManager.getInstance();
                try {
                    if (!pushManager.isLocationEnabled(this.owner.owner.activity)) {
                        this.owner.owner.activity.locationIcon.setImageResource(R.drawable.toggle_off);
                        this.owner.owner.activity.locationAgree = "N";
                        PrefStore prefStore = new PrefStore(this.owner.owner.activity);
                        prefStore.putString("PREF_LOCATION_VALUE", "N");

                        Intent push = new Intent(this.owner.owner.activity, PushAlarmReceiver.class);
                        // An equal intent and request code 0 are needed for AlarmManager.cancel to
                        // match an alarm already scheduled for this receiver.
                        PendingIntent pending = PendingIntent.getBroadcast(this.owner.owner.activity, 0, push,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager manager = (AlarmManager) this.owner.owner.activity.getSystemService(Context.ALARM_SERVICE);
                        manager.cancel(pending);
                        pushManager.cancelAlarm(this.owner.owner.activity);
                    }
                } catch (Exception e) {
                    // A failure while checking or cancelling is only printed; the menu check below
                    // still runs.
                    e.printStackTrace();
                }
                if (!this.owner.owner.activity.menuLoaded) {
                    boolean isNotMain = this.owner.owner.activity.isNotMainUrl();
                    // Set before the script runs, and even on non-main pages, so later opening
                    // groups in the same drawer session skip this block.
                    this.owner.owner.activity.menuLoaded = true;
                    if (!isNotMain) {
                        AppUtil.runScript(this.owner.owner.activity.webView, "javascript:checkPowerappLoginState();", this.owner.owner.activity.jsResultCallback);
                    }
                }
            }
            positions.clear();
        }
    }

    public void onDrawerClosed(View drawerView) {
        PrefStore prefStore = new PrefStore(this.owner.owner.activity);
        this.owner.owner.activity.menuLoaded = false;
        // Values are stored only when the manager value is Y; an empty field stores an empty
        // string, so clearing a field also clears its saved value.
        if (this.owner.owner.activity.managerValue.equals("Y")) {
            if (this.owner.owner.activity.startEdit.getText().toString().isEmpty()) {
                prefStore.putString("PREF_MANAGER_START_VALUE", "");
            } else {
                prefStore.putString("PREF_MANAGER_START_VALUE", this.owner.owner.activity.startEdit.getText().toString());
            }
            if (this.owner.owner.activity.endEdit.getText().toString().isEmpty()) {
                prefStore.putString("PREF_MANAGER_END_VALUE", "");
            } else {
                prefStore.putString("PREF_MANAGER_END_VALUE", this.owner.owner.activity.endEdit.getText().toString());
            }
        }
    }
}
