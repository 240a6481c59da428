/*
 * Listens to the intro fade-in animation. Its start removes the splash image and marks it removed.
 * Its end, unless the handler's skipIntro flag is set, unlocks the drawer, adds the progress bar,
 * shows the web view and then the push and daily popups.
 */
package com.quavalio.powerapp.main;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

class IntroAnimationListener implements Animation.AnimationListener {
    final IntroAnimRunnable owner;
    final FrameLayout layout;

    IntroAnimationListener(IntroAnimRunnable owner, FrameLayout layout) {
        super();
        this.owner = owner;
        this.layout = layout;
    }

    public void onAnimationStart(Animation animation) {
        owner.owner.activity.splashRemoved = true;
        layout.removeView(owner.owner.activity.splashImage);
        // With the image nulled, any later intro run returns early.
        owner.owner.activity.splashImage = null;
    }

    public void onAnimationEnd(Animation animation) {
        if (!owner.owner.skipIntro) {
            owner.owner.activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            owner.owner.activity.addProgressBar(layout);
            owner.owner.activity.webView.setVisibility(View.VISIBLE);
            owner.owner.activity.showPushDialog();
            owner.owner.activity.showDailyPopup();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

}
