/*
 * A receiver that, on the restart action, checks whether the screen is on and starts SmartActivity
 * only while the device is non-interactive. Lollipop and later ask PowerManager.isInteractive();
 * older versions use isScreenOn().
 */
package com.quavalio.powerapp.sjh446.smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

public class SmartService extends BroadcastReceiver {
    private boolean screenOn;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("ACTION.RESTART.Smart")) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                screenOn = pm.isInteractive();
            } else {
                screenOn = pm.isScreenOn();
            }

            if(!screenOn) {
                Intent i = new Intent(context, SmartActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing SmartActivity rather than stacking
                // another. NEW_TASK is needed to start an activity from a receiver's context.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK
                );
                context.startActivity(i);
            }

        }
    }
}
