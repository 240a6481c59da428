/*
 * Posted by PushAnimationListener one second after the intro animation starts, when a badge count
 * is shown and no push was routed. With a logged-in session, or a login-check setting of "N", it
 * opens PushHistoryActivity for a result under REQ_CODE_SHOW_PUSH_HISTORY; otherwise it flags a
 * pending refresh and runs checkPowerappLoginState() in the web view.
 */
package com.quavalio.powerapp.main;

import android.content.Intent;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.SessionManager;

class CheckLoginStateDelayedTask implements Runnable {
    final PushAnimationListener outer;
    
    CheckLoginStateDelayedTask(PushAnimationListener listener) {
        outer = listener;
    }

    @Override
    public void run() {
        if (!SessionManager.getInstance().isLoggedIn()) {
            String loginCheckKey = AppConfig.configMap.get(AppConfig.loginCheckKey);

            // "N" skips the page check and opens the history just as a logged-in session does.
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
