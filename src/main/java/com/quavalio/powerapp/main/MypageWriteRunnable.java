package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppConfig;

/**
 * When run, loads siteUrl + "m/mypage.html?mypage_type=mym2mwrite" in the activity's WebView.
 */
class MypageWriteRunnable implements Runnable {
    final SessionEventHandler handler;

    MypageWriteRunnable(SessionEventHandler handler) {
        this.handler = handler;
    }

    public void run() {
        handler.activity.webView.loadUrl((new StringBuilder()).append(AppConfig.siteUrl).append("m/mypage.html?").append("mypage_type").append("=").append("mym2mwrite").toString());
    }
}
