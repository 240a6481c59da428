package com.quavalio.powerapp.main;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;

class IntroAnimRunnable implements Runnable {
    final MainMessageHandler owner;

    IntroAnimRunnable(MainMessageHandler owner) {
        this.owner = owner;
    }

    public void run() {
        AppUtil.log(LogLevel.ERROR, "" + owner.activity.splashImage);
        // IntroAnimationListener nulls the splash image, so a second run returns here without
        // re-registering listeners.
        if (owner.activity.splashImage == null) return;
        owner.activity.drawerLayout.setDrawerListener(new DrawerStateListener(this));
        FrameLayout frameLayout = (FrameLayout) owner.activity.findViewById(R.id.fl_activity_main_container);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(owner.activity, R.xml.fadein);
        fadeInAnimation.setAnimationListener(new IntroAnimationListener(this, frameLayout));
        // delay counts whole seconds since introImageShownTime, rounded down.
        MainActivity.introAnimStartTime = System.currentTimeMillis();
        int delay = (int) ((MainActivity.introAnimStartTime - MainActivity.introImageShownTime) / 1000L);

        String delayTime = AppConfig.configMap.get(AppConfig.introDelayKey);
        if (delayTime != null && !delayTime.equals("")) {
            int splashSeconds = Integer.parseInt(delayTime);
            // Sleeps only for the part of the configured delay that has not elapsed. For example,
            // a setting of 3 with delay 1 sleeps 2000 ms, and with delay 0 sleeps 3000 ms. A
            // setting of 0, or a delay that already reached the setting, means no wait.
            if ((splashSeconds != 0) && (delay >= 0)) {
                if (delay < splashSeconds) {
                    // 설정된 스플래시 시간이 지날 때까지 대기
                    int waitMillis = (splashSeconds - delay) * 1000;
                    if (waitMillis > 0) {
                        try {
                            Thread.sleep(waitMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(owner.activity, R.xml.fadeout);
        // Fade-out is the default exit. skipIntro "true", a null introAnimKey, or an unlisted
        // value keeps it.
        if (!"true".equals(AppConfig.configMap.get(AppConfig.skipIntroKey))) {
            String ani = AppConfig.configMap.get(AppConfig.introAnimKey);

            if (ani != null) {
                if (ani.equals("SLIDE_UP")) {
                    fadeOutAnimation = AnimationUtils.loadAnimation(owner.activity, R.xml.slideup);
                } else if (ani.equals("SLIDE_DOWN")) {
                    fadeOutAnimation = AnimationUtils.loadAnimation(owner.activity, R.xml.slidedown);
                } else if (ani.equals("SLIDE_LEFT")) {
                    fadeOutAnimation = AnimationUtils.loadAnimation(owner.activity, R.xml.slideleft);
                } else if (ani.equals("SLIDE_RIGHT")) {
                    fadeOutAnimation = AnimationUtils.loadAnimation(owner.activity, R.xml.slideright);
                } else if (ani.equals("EXPAND")) {
                    fadeOutAnimation = AnimationUtils.loadAnimation(owner.activity, R.xml.expand);
                } else if (ani.equals("REDUCE")) {
                    fadeOutAnimation = AnimationUtils.loadAnimation(owner.activity, R.xml.reduce);
                }
            }
        }

        // fadeInAnimation is not started here; it is handed to PushAnimationListener. Its start is
        // what removes the splash image.
        fadeOutAnimation.setAnimationListener(new PushAnimationListener(this, frameLayout, fadeInAnimation));
        frameLayout.startAnimation(fadeOutAnimation);
    }
}
