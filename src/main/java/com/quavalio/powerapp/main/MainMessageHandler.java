/*
 * Drives the main screen from three message codes. Code 0 builds the drawer menu, shows or hides
 * the bottom tooltip bar, and posts the intro animation after two seconds. Code 1 starts log
 * tracking and loads the auto-login page with a custom header. It then posts direct-link and
 * deferred-URL loads two seconds later, sets a cookie and saves the session. Code 9999 builds a
 * settings-failure alert once and posts a ShowDialogTask to the UI thread. Codes 0 and 1 both set
 * up the main layout first when the drawer is not ready.
 */
package com.quavalio.powerapp.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import com.tracker.log.LogTracker;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class MainMessageHandler extends Handler {
    final MainActivity activity;

    /**
     * Read by the intro fade-in listener: while false, the end of the fade-in unlocks the drawer
     * and reveals the web view.
     */
    boolean skipIntro = false;

    public MainMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        // 초기 메뉴 동적 생성
        if (msg.what == 0) {
            if (!activity.drawerReady) activity.setupMainLayout();

            boolean skipIntroEnabled = "true".equals(AppConfig.configMap.get(AppConfig.skipIntroKey));

            Map items = SessionManager.getInstance().getMenuItems();
            activity.buildMenuItemsHalf(items, skipIntroEnabled);

            // Y shows the bar and N hides it; any other value hides it and, only if the tooltip
            // was never shown, opens the option dialog two seconds later.
            if (AppConfig.configMap.get(AppConfig.tooltipKey).equals("Y")) {
                activity.bottomLayout.setVisibility(View.VISIBLE);
            } else if (AppConfig.configMap.get(AppConfig.tooltipKey).equals("N")) {
                activity.bottomLayout.setVisibility(View.GONE);
            } else {
                activity.bottomLayout.setVisibility(View.GONE);
                PrefStore store = new PrefStore(activity);
                if (!store.getBoolean("PREF_TOOLTIP", false)) {
                    Handler handler = new Handler();
                    handler.postDelayed(new TooltipRunnable(this, store), 2000);
                }
            }

            // 스플래시 애니메이션 처리
            Handler handler = new Handler();
            // The runnable itself waits out any remaining configured splash time before starting
            // the exit animation.
            handler.postDelayed(new IntroAnimRunnable(this), 2000);
        }

        // 성공
        else if (msg.what == 1) {
            AppUtil.log(LogLevel.INFO, "logUrl :" + AppConfig.configMap.get(AppConfig.logUrlKey));
            if (AppConfig.configMap.get(AppConfig.logUrlKey) != null) {
                LogTracker.getInstance().init(activity, false, AppConfig.configMap.get(AppConfig.logUrlKey));
                AppUtil.log(LogLevel.INFO, "mNotiTime :" + activity.notiClick);
                if (activity.notiClick != null) {
                    String strTime = null;
                    try {
                        // A parse failure leaves strTime null, and that null is still sent to the
                        // tracker.
                        strTime = AppUtil.formatNotiTime(activity.notiClick);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    LogTracker.getInstance().sendNotiTime(activity, strTime);
                }
            }

            if (!activity.drawerReady) activity.setupMainLayout();

            // Web 페이지 로딩.
            String newUrl = "";
            if (AppConfig.useTestServer) {
                newUrl = AppConfig.TEST_URL + "m/member.html?type=login&msecure_key=" + activity.secureKey + "&mkey=" + activity.mKey + "&auto_login=Y";
            } else {
                newUrl = AppConfig.siteUrl + "m/member.html?type=login&msecure_key=" + activity.secureKey + "&mkey=" + activity.mKey + "&auto_login=Y";
            }
            if (activity.keywordParam != null) newUrl += "&" + activity.keywordParam;

            // Without a secure key the login URL is replaced by the plain mobile root, so keyword
            // k=v gives siteUrl + m/?k=v. This branch uses siteUrl even when the test server is
            // on.
            if (activity.secureKey == null || activity.secureKey.isEmpty()) {
                newUrl = AppConfig.siteUrl + "m/";
                if (activity.keywordParam != null) {
                    newUrl += "?" + activity.keywordParam;
                }
            }

            // 추가 헤더
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // The same header map is passed to the delayed direct-link task.
            extraHeaders.put("PowerApp", "PowerApp");
            activity.webView.loadUrl(newUrl, extraHeaders);

            // Direct Link 분기처리
            if (activity.directLink != null && activity.directLink.startsWith("/m/")) {
                Handler dtHandler = new Handler();
                dtHandler.postDelayed(new LoadDirectLinkTask(this, extraHeaders), 2000);
            }

            // 무작위 설치 처리
            if (!activity.deferredHandled && activity.deferredUrl != null) {
                Handler dfHandler = new Handler();
                dfHandler.postDelayed(new LoadDeferredUrlTask(this), 2000);
            }

            // The cookie is set for the URL just loaded, and flushCookies runs right after it.
            CookieManager.getInstance().setCookie(newUrl, "refurl=powerapp");

            activity.flushCookies();

            // 세션 저장
            activity.sessionManager.saveSession(activity.webView);
        } else if (msg.what == 9999) {
            // The builder is made once and kept on the activity, so repeated failures reuse it;
            // its OK button runs ResetPrefsClickListener and it cannot be cancelled.
            if (activity.alertBuilder == null) {
                activity.alertBuilder = new AlertDialog.Builder(activity);
                activity.alertBuilder
                        .setMessage(R.string.setting_fail)
                        .setPositiveButton(android.R.string.ok,
                                new ResetPrefsClickListener(this))
                        .setCancelable(false).create();
            }
            activity.runOnUiThread(new ShowDialogTask(this));
        }
    }
}
