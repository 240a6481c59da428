/*
 * Loads mypage.html with mypage_type=mym2mwrite, posted two seconds after a logged-in QNA request.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppConfig;

class MypageWriteRunnable implements Runnable {
    final SessionEventHandler handler;

    MypageWriteRunnable(SessionEventHandler handler) {
        this.handler = handler;
    }

    public void run() {
        handler.activity.webView.loadUrl(AppConfig.siteUrl + "m/mypage.html?" + "mypage_type" + "=" + "mym2mwrite");
    }
}
