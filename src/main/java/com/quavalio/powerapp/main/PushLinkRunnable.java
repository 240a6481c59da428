/*
 * A Runnable that first shows a toast and then loads the push's linkUrl in the main WebView. The
 * toast does not wait for the user, so the page starts loading at once.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.sjh446.model.PushInfo;

/**
 * Benefit push with a link for a logged-out user: tells that login is needed for the benefit, then
 * loads the link.
 */
class PushLinkRunnable implements Runnable {
    final MainActivity activity;
    final PushInfo pushInfo;

    PushLinkRunnable(MainActivity activity, PushInfo pushInfo) {
        this.activity = activity;
        this.pushInfo = pushInfo;
    }

    @Override
    public void run() {
        AppUtil.showToast(activity, "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)");
        activity.webView.loadUrl(pushInfo.linkUrl);
    }
}
