package com.quavalio.powerapp.main;

import com.quavalio.powerapp.sjh446.model.PushInfo;

/**
 * Loads the push link; the caller has already prefixed a relative one with the domain and "m/".
 */
class LoadUrlTask implements Runnable {
    final PushAnimationListener outer;
    final PushInfo pushInfo;
    
    LoadUrlTask(PushAnimationListener listener, PushInfo pushInfo) {
        outer = listener;
        this.pushInfo = pushInfo;
    }

    @Override
    public void run() {
        outer.owner.owner.activity.webView.loadUrl(pushInfo.linkUrl);
    }
}
