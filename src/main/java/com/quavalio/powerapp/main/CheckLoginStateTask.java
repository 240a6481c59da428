/*
 * Posted by PushAnimationListener one second after a benefit check answers true for a user who is
 * not logged in and whose push has no link. A login-check setting of "N" opens PushHistoryActivity
 * for a result; otherwise pendingRefresh is set and checkPowerappLoginState() runs in the web
 * view.
 */
package com.quavalio.powerapp.main;

import android.content.Intent;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.SessionManager;

class CheckLoginStateTask implements Runnable {
    final PushAnimationListener outer;
    
    CheckLoginStateTask(PushAnimationListener listener) {
        outer = listener;
    }

    @Override
    public void run() {
        if (!SessionManager.getInstance().isLoggedIn()) {
            String loginCheckKey = AppConfig.configMap.get(AppConfig.loginCheckKey);

            // Any value other than "N" takes the script path.
            if (loginCheckKey.equals("N")) {
                Intent intent = new Intent(outer.owner.owner.activity, PushHistoryActivity.class);
                outer.owner.owner.activity.startActivityForResult(intent, MainActivity.REQ_CODE_SHOW_PUSH_HISTORY);
            } else {
                outer.owner.owner.activity.pendingRefresh = true;
                AppUtil.runScript(outer.owner.owner.activity.webView, "javascript:checkPowerappLoginState();", outer.owner.owner.activity.jsResultCallback);
            }
        } else {
            Intent intent = new Intent(outer.owner.owner.activity, PushHistoryActivity.class);
            outer.owner.owner.activity.startActivityForResult(intent, MainActivity.REQ_CODE_SHOW_PUSH_HISTORY);
        }
    }
}
