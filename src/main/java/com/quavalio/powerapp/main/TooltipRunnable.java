/*
 * Shows the option dialog two seconds after the menu build, then records PREF_TOOLTIP so later
 * builds skip posting it.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.PrefStore;

class TooltipRunnable implements Runnable {
    final MainMessageHandler handler;
    final PrefStore prefs;

    TooltipRunnable(MainMessageHandler handler, PrefStore prefs) {
        this.handler = handler;
        this.prefs = prefs;
    }

    public void run() {
        handler.activity.showOptionDialog();
        prefs.putBoolean("PREF_TOOLTIP", true);
    }
}
