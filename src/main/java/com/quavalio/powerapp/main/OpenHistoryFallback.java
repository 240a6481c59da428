/*
 * Posted one second after a benefit check answers true for a logged-in user whose push has no
 * link; it opens PushHistoryActivity for a result under REQ_CODE_SHOW_PUSH_HISTORY.
 */
package com.quavalio.powerapp.main;

import android.content.Intent;

class OpenHistoryFallback implements Runnable {
    final PushAnimationListener outer;
    
    OpenHistoryFallback(PushAnimationListener listener) {
        outer = listener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(outer.owner.owner.activity, PushHistoryActivity.class);
        outer.owner.owner.activity.startActivityForResult(intent, MainActivity.REQ_CODE_SHOW_PUSH_HISTORY);
    }
}
