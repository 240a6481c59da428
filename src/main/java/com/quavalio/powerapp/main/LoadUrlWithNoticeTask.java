/*
 * Posted two seconds after a benefit check answers true for a user who is not logged in: it shows
 * a login-required notice, then loads the push link, which the caller has already made absolute.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.sjh446.model.PushInfo;
import com.quavalio.powerapp.push.util.AppUtil;

class LoadUrlWithNoticeTask implements Runnable {
    final PushAnimationListener outer;
    final PushInfo pushInfo;
    
    LoadUrlWithNoticeTask(PushAnimationListener listener, PushInfo pushInfo) {
        outer = listener;
        this.pushInfo = pushInfo;
    }

    @Override
    public void run() {
        AppUtil.showToast(outer.owner.owner.activity, "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)");
        outer.owner.owner.activity.webView.loadUrl(pushInfo.linkUrl);
    }
}
