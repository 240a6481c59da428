/*
 * Decides what happens once the intro animation starts. When the activity's directLink is "Y", the
 * stored push is routed: key "00" opens the history or hands off to the session handler, and other
 * keys run a BenefitCheckTask whose callback loads the link or opens the history after a delay.
 * Otherwise, a positive badge count sends push stats when alerts are on, then posts a delayed
 * login-state check. The pushHandled flag stops this badge step once a push was routed.
 */
package com.quavalio.powerapp.main;

import android.os.Handler;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.quavalio.powerapp.sjh446.model.PushInfo;
import com.quavalio.powerapp.sjh446.receiver.NotificationReceiver;
import com.quavalio.powerapp.sjh446.receiver.PushStatsTask;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LinkLoadTask;
import com.quavalio.powerapp.push.util.LoadState;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;

class PushAnimationListener implements Animation.AnimationListener {
    /**
     * owner.owner.activity is the screen every task here works on: its web view, direct link and
     * history launch all go through it.
     */
    final IntroAnimRunnable owner;
    final FrameLayout layout;
    final Animation animation;
    
    PushAnimationListener(IntroAnimRunnable owner, FrameLayout layout, Animation animation) {
       this.owner = owner;
       this.layout = layout;
       this.animation = animation;
    }
    
    @Override
    public void onAnimationStart(Animation anim) {
       // Set on every route inside the "Y" branch, even for a push with no key, title or body; it
       // stays false when directLink is null, starts with "/m/", or holds any other value.
       boolean pushHandled = false;
       
       SessionManager session = SessionManager.getInstance();
       
       // A direct link under "/m/" does nothing here and leaves pushHandled false, so the badge block
       // may still run.
       if (owner.owner.activity.directLink != null && owner.owner.activity.directLink.startsWith("/m/")) {
       } else if (owner.owner.activity.directLink != null && owner.owner.activity.directLink.equals("Y")) {
           PushInfo pushInfo = AppUtil.getPushInfo(owner.owner.activity);
           
           if (pushInfo != null && pushInfo.deliveryKey != null && pushInfo.deliveryKey.length() > 0) {
               String title = pushInfo.title;
               String body = pushInfo.body;
               
               if (title != null && body != null) {
                   if (pushInfo.deliveryKey.equals("00")) {
                       if (session.isLoggedIn()) {
                           new Handler().postDelayed(new OpenHistoryTask(this), 1000);
                       } else {
                           // Not logged in: instead of opening the history, the push load state is
                           // stored and an empty message 1 goes to the session's handler.
                           session.setLoadState(LoadState.PUSH);
                           session.getHandler().sendEmptyMessage(1);
                       }
                       
                       pushHandled = true;
                   } else {
                     // The benefit check answers on the UI thread, in onBenefitResult, so the intro
                     // goes on meanwhile. Every answer routes the push, so it counts as handled now.
                     BenefitCheckTask benefitTask = new BenefitCheckTask(owner.owner.activity, owner.owner.activity, pushInfo.deliveryKey) {
                       @Override
                       protected void onBenefitResult(Boolean result) {
                         // On true the route depends on login state and link; on false only the
                         // link decides.
                         if (result) {
                           if (session.isLoggedIn()) {
                              if (pushInfo.linkUrl != null && pushInfo.linkUrl.length() > 0) {
                                 int pushType = pushInfo.pushType;
                             
                                 // Logged in with a link: LinkLoadTask runs with the delivery key
                                 // as its argument, and unlike the other branches the link is
                                 // passed without a prefix.
                                 LinkLoadTask linkTask = new LinkLoadTask(owner.owner.activity, pushType);
                                 linkTask.setUrl(pushInfo.linkUrl);
                                 linkTask.setWebView(owner.owner.activity.webView);
                                 linkTask.execute(pushInfo.deliveryKey);
                             
                              } else {
                                 new Handler().postDelayed(new OpenHistoryFallback(PushAnimationListener.this), 1000);
                              }
                           } else {
                               // Not logged in: a link is made absolute and loaded after two
                               // seconds with a login notice, e.g. "event/1" becomes
                               // AppConfig.domain + "m/event/1"; with no link, the login state is
                               // checked after one second.
                               if (pushInfo.linkUrl != null && pushInfo.linkUrl.length() > 0) {
                                   if (!pushInfo.linkUrl.startsWith("http")) {
                                       pushInfo.linkUrl = AppConfig.domain + "m/" + pushInfo.linkUrl;
                                   }
                                   new Handler().postDelayed(new LoadUrlWithNoticeTask(PushAnimationListener.this, pushInfo), 2000);
                               } else {
                                   new Handler().postDelayed(new CheckLoginStateTask(PushAnimationListener.this), 1000);
                               }
                           }
                         } else {
                           if (pushInfo.linkUrl != null && pushInfo.linkUrl.length() > 0) {
                              // After a failed benefit check the link is loaded after two seconds; a
                              // relative link is prefixed first.
                              if (!pushInfo.linkUrl.startsWith("http")) {
                                 pushInfo.linkUrl = AppConfig.domain + "m/" + pushInfo.linkUrl;
                              }
                              new Handler().postDelayed(new LoadUrlTask(PushAnimationListener.this, pushInfo), 2000);

                           } else {
                              // No link after a false answer: CheckLoginStateFallbackTask checks
                              // the login state after one second.
                              new Handler().postDelayed(new CheckLoginStateFallbackTask(PushAnimationListener.this), 1000);
                           }
                         }
                       }
                     };
                     // The empty Void array only fills execute's varargs parameter.
                     benefitTask.execute(new Void[0]);
                     pushHandled = true;
                   }
               } else {
                   pushHandled = true;
               }
           } else {
               pushHandled = true;
           }
       }
       
       PrefStore prefStore = new PrefStore(owner.owner.activity);
       // Only a positive count with no routed push goes on; a count of zero or less skips both the
       // stats and the delayed check.
       int badgeCount = prefStore.getInt("PREF_BADGE_COUNT", 0);
       
           // 카운트 표시되어 있다면
           if ( badgeCount > 0 && !pushHandled) {
            PushInfo pushInfo = AppUtil.getPushInfo(owner.owner.activity);

            PrefStore prefStore2 = new PrefStore(owner.owner.activity);
            // Strip the "|makepowerapp" suffix before comparing, e.g. "123|makepowerapp" becomes
            // "123". With no stored push or key it counts as "00": no stats are sent.
            String deliveryKey = pushInfo != null && pushInfo.deliveryKey != null ? pushInfo.deliveryKey.replace("|makepowerapp", "") : "00";

            boolean isLocation = false;
            // A "location" key is kept out of the stats send below.
            if (deliveryKey.equals("location")) {
               isLocation = true;
            }

            String alimValue = prefStore.getString("PREF_ALIM_VALUE", "N");

            // 알림 수신 중이면 딜리버리 키를 저장하고 푸시 통계를 전송함.
            if (!(deliveryKey.equals("00")) && !isLocation && alimValue.equals("Y") && Integer.parseInt(deliveryKey) > -2) {
               // Reached only for a key other than "00" or "location", with alerts set to "Y" and
               // an integer key above -2, e.g. "123|makepowerapp" gives 123. pushInfo cannot be
               // null here, since a null push yields "00".
               prefStore2.putString("PREF_ONETIME_RKEY_VALUE", pushInfo.deliveryKey.replace("|makepowerapp", ""));
               // The key is stored with the current time in yyyy-MM-dd HH:mm:ss form.
               prefStore2.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtil.getDate("yyyy-MM-dd HH:mm:ss"));

               // Stats go to AppConfig.PUSH_URL + "api/daily_push_stats2.html" with the stripped
               // key; nothing waits for the task.
               PushStatsTask pushStatsTask = new PushStatsTask(new NotificationReceiver());
               pushStatsTask.setParams(pushInfo.deliveryKey.replace("|makepowerapp", ""), owner.owner.activity.getApplicationContext());
               AppUtil.log(LogLevel.INFO, "delieveryKey :" + pushInfo.deliveryKey.replace("|makepowerapp", ""));
               pushStatsTask.execute(new String[] { AppConfig.PUSH_URL + "api/daily_push_stats2.html" });
            }

               // Posted for every positive badge count with no routed push, whether or not stats
               // were sent.
               new Handler().postDelayed(new CheckLoginStateDelayedTask(this), 1000);
           }

    }

    @Override
    public void onAnimationEnd(Animation anim) {
	    // Starts the stored animation on the stored layout each time a watched animation ends.
	    layout.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }
}
