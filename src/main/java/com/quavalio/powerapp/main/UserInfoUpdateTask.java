/*
 * UI-thread step after UserInfoFetchThread. It closes the loading dialog and refreshes the main
 * screen. For a logged-in session whose show-user-info setting is "Y", it fills the name, ID,
 * group, reserve, e-money, point and coupon views from preferences and the thread's fields. It
 * then starts an AlimSettingTask when the phone's alert setting differs from the server's push
 * agreement. Last, it shows or hides ledonView depending on login state and the update flag.
 */
package com.quavalio.powerapp.main;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quavalio.powerapp.push.util.AlimSettingTask;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;

import java.text.NumberFormat;

class UserInfoUpdateTask implements Runnable {
   /**
    * Source of the fetched account values, the activity and the loading dialog.
    */
   final UserInfoFetchThread owner;
   final PrefStore prefs;
   /**
    * push_agree from the server, or "Y" when the request returned nothing.
    */
   final String serverPushAgree;
   final boolean userUpdated;

   UserInfoUpdateTask(UserInfoFetchThread owner, PrefStore prefs, String serverPushAgree, boolean userUpdated) {
      this.owner = owner;
      this.prefs = prefs;
      this.serverPushAgree = serverPushAgree;
      this.userUpdated = userUpdated;
   }
   
   @Override
   public void run() {

      if (owner.loadingDialog != null)
         owner.loadingDialog.dismiss();

      // 메인 액티비티의 화면을 갱신한다.
      owner.activity.refreshMainState();
      
        // 유저정보 표시 여부 설정에 따라서...
        if (SessionManager.getInstance().isLoggedIn() && AppConfig.configMap.get(AppConfig.showUserInfoKey).equals("Y")) {

            // 유저 아이디 가져오고
            String userId = prefs.getString("PREF_USER_ID", "");
            String userName = prefs.getString("PREF_USER_NAME", "");

            // 화면에 보여주고
            owner.activity.userNameText.setText(userName + "");
            owner.activity.userIdText.setText("(" + userId + ")");

            // Every optional view starts hidden, with the group text kept in the layout as
            // INVISIBLE, and each is shown below only when its value is non-empty.
            owner.activity.userGroupText.setVisibility(View.INVISIBLE);
            owner.activity.menuGroupLayout.setVisibility(View.VISIBLE);

            owner.activity.reserveLayout.setVisibility(View.GONE);
            owner.activity.pointLayout.setVisibility(View.GONE);
            owner.activity.emoneyLayout.setVisibility(View.GONE);
            owner.activity.couponLayout.setVisibility(View.GONE);

            // 포인트, 적립금, 예치금, 쿠폰이 모두 없으면 메뉴 그룹을 숨김
            if (owner.point == null || owner.point.isEmpty()) {
                if (owner.reserve == null || owner.reserve.isEmpty()) {
                    if (owner.emoney == null || owner.emoney.isEmpty()) {
                        if (owner.coupon == null || owner.coupon.isEmpty()) {
                            owner.activity.menuGroupLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }


            if (owner.group != null && !owner.group.isEmpty()) {
                owner.activity.userGroupText.setVisibility(View.VISIBLE);
                owner.activity.userGroupText.setText(owner.group);
            }

            if (owner.reserve != null && !owner.reserve.isEmpty()) {
                owner.activity.reserveLayout.setVisibility(View.VISIBLE);
                try {
                    // Numbers get locale grouping, e.g. "12345" shows as "12,345" in an English
                    // locale; text that does not parse as an int, such as "1.5", is shown as
                    // received.
                    owner.activity.reserveText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(owner.reserve)));
                } catch (Exception e) {
                    owner.activity.reserveText.setText(owner.reserve);
                }
            }

            if (owner.emoney != null && !owner.emoney.isEmpty()) {
               owner.activity.emoneyLayout.setVisibility(View.VISIBLE);
                try {
                    owner.activity.emoneyText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(owner.emoney)));
                } catch (Exception e) {
                    owner.activity.emoneyText.setText(owner.emoney);
                }
            }
            
            if (owner.point != null && !owner.point.isEmpty()) {
               owner.activity.pointLayout.setVisibility(View.VISIBLE);
                try {
                    owner.activity.pointText.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(owner.point)));
                } catch (Exception e) {
                    owner.activity.pointText.setText(owner.point);
                }
            }

            if (owner.coupon != null && !owner.coupon.isEmpty()) {
               owner.activity.couponLayout.setVisibility(View.VISIBLE);
                int couponNum = 0;
                try {
                    couponNum = Integer.parseInt(owner.coupon);
                    // The coupon count gets the "장" suffix either way, e.g. "3" becomes "3장".
                    owner.activity.couponText.setText(NumberFormat.getIntegerInstance().format(couponNum) + "장");
                } catch (Exception e) {
                    owner.activity.couponText.setText(owner.coupon + "장");
                }
            }
        }

   
      // 서버의 푸시수신동의 값과 폰의 설정이 다르면 폰의 설정으로 알림 설정 작업을 실행함.
      String phonePushAgree = new PrefStore(owner.activity).getString("PREF_ALIM_VALUE", "N");

      // serverPushAgree holds the server's push_agree. The settings task is not waited on.
      if (!phonePushAgree.equals(serverPushAgree)) {
            // For example, a phone value of "N" and a server value of "Y" start the task with "N";
            // nothing waits for the task to finish.
            AlimSettingTask alimSettingTask = new AlimSettingTask(owner.activity, false);
            alimSettingTask.execute(prefs.getString("PREF_ALIM_VALUE", "N"));
      }
      
      // Looked up by ID on each run and used without a null check, so the activity layout must
      // contain it.
      ImageView ledonView = (ImageView)owner.activity.findViewById(R.id.ledonView);

        // Hidden only when logged in and the server reported user_update true; otherwise it is
        // shown and animated with R.anim.transparent.
        if (SessionManager.getInstance().isLoggedIn() && userUpdated) {
            ledonView.setVisibility(View.GONE);

         AnimationUtils.loadAnimation(owner.activity, R.anim.transparent);
            // Both the view animation and any property animator are stopped, because the else
            // branch starts an animation on this view.
            ledonView.clearAnimation();
            ledonView.animate().cancel();
         } else {
            ledonView.setVisibility(View.VISIBLE);
         ledonView.startAnimation(AnimationUtils.loadAnimation(owner.activity, R.anim.transparent));
         }
   }
}
