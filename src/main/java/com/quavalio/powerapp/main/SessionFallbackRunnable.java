/*
 * A Runnable that decides whether the push history may open right now or must wait for the page to
 * report its login state.
 */
package com.quavalio.powerapp.main;

import android.content.Intent;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.SessionManager;

/**
 * Push without a link: opens the push history when logged in, or when the login check is off ("N");
 * otherwise asks the page for its login state first (pendingRefresh then opens the history).
 */
class SessionFallbackRunnable implements Runnable {
    final MainActivity activity;
    final SessionManager session;

    SessionFallbackRunnable(MainActivity activity, SessionManager session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void run() {
        // The check is skipped only when login_check is exactly "N". A missing setting, or no
        // settings loaded yet (get then returns null), still requires a login.
        if (!session.isLoggedIn() && !"N".equals(AppConfig.configMap.get(AppConfig.loginCheckKey))) {
            // Set before the script runs, so the flag is already in place when the page's answer
            // comes back.
            activity.pendingRefresh = true;
            AppUtil.runScript(activity.webView, "javascript:checkPowerappLoginState();", activity.jsResultCallback);
        } else {
            activity.startActivityForResult(new Intent(activity, PushHistoryActivity.class), MainActivity.REQ_CODE_SHOW_PUSH_HISTORY);
        }
    }
}
