/*
 * Posted one second after the intro starts, for a logged-in user whose push has the delivery key
 * "00"; it opens PushHistoryActivity for a result.
 */
package com.quavalio.powerapp.main;

import android.content.Intent;

class OpenHistoryTask implements Runnable {
    final PushAnimationListener outer;
    
    OpenHistoryTask(PushAnimationListener listener) {
        outer = listener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(outer.owner.owner.activity, PushHistoryActivity.class);
        outer.owner.owner.activity.startActivityForResult(intent, MainActivity.REQ_CODE_SHOW_PUSH_HISTORY);
    }
}
