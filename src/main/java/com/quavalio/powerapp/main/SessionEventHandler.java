/*
 * Handles session messages for the main activity. Code 1 marks the user logged in when arg1 is 1,
 * then acts on the session's pending load state: Q&A write, delivery lookup, drawer toggle, friend
 * invite, review or push notices. Most cases reset the state to NONE afterward. Codes 2 and 3 post
 * delayed back or main-page navigation, with code 3 also setting login when arg1 is 1. The invite
 * name lookup leaves the state as INVITE, sets it again and resends code 1 with arg2 1 to finish
 * the share.
 */
package com.quavalio.powerapp.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LoadState;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import com.quavalio.powerapp.push.util.UserNameListener;
import com.quavalio.powerapp.push.util.UserNameTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("HandlerLeak")
public class SessionEventHandler extends Handler {
    /**
     * The activity whose drawer, web view and fields every case works on.
     */
    final MainActivity activity;

    public SessionEventHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 세션 로그인 완료
        if (msg.what == 1) {
            // arg1 1 records a login before the state is read; other values leave the login flag
            // as it was.
            if (msg.arg1 == 1) {
                SessionManager.getInstance().setLoggedIn(true);
            }

            AppUtil.log(LogLevel.ERROR, "SessionEventHandler ++ ");
            SessionManager sessionManager = SessionManager.getInstance();

            // 상태가 null이면 NONE으로 처리
            LoadState task = sessionManager.getState();
            // A null state is treated as NONE so the switch, which would throw on a null enum,
            // falls to the no-op case.
            if (task == null) {
                task = LoadState.NONE;
            }

            switch (task) {
                // 1:1 게시판
                case QNA: {
                    // 메뉴가 열려있으면 닫아줌
                    if (activity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        // Every case except MORE only closes an open drawer before acting.
                        activity.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }

                    // 먼저 세션값이 있는지 조사
                    if (SessionManager.getInstance().isLoggedIn()) {
                        // 로그인이라면 URL 로딩.
                        Handler handler = new Handler();
                        // The page load waits two seconds on a new Handler, while the state below
                        // is reset at once.
                        handler.postDelayed(new MypageWriteRunnable(this), 2000);
                    } else {
                        // 비회원이라면 안내 메시지만 표시
                        Toast.makeText(activity, "간편문의는 로그인 후 작성 가능합니다.", Toast.LENGTH_LONG).show();
                    }

                    // Reset here even for guests, so the request is not repeated on the next code
                    // 1 message.
                    sessionManager.setLoadState(LoadState.NONE);
                }
                break;

                // 배송조회
                case DELIVERY: {
                    // 메뉴가 열려있으면 닫아줌
                    if (activity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        activity.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }

                    // 먼저 세션값이 있는지 조사
                    if (SessionManager.getInstance().isLoggedIn()) {
                        // 로그인이라면 배송조회 화면으로 이동
                        Intent i = new Intent(activity, DeliveryActivity.class);
                        // Logged-in delivery lookups open DeliveryActivity instead of loading a
                        // page.
                        activity.startActivity(i);
                    } else {
                        // 비회원이라면 로그인 창으로 이동합니다.
                        Toast.makeText(activity, "배송조회는 로그인 후 조회 가능합니다.", Toast.LENGTH_LONG).show();
                        String returnUrl = "";
                        try {
                            // The current page URL is percent-encoded and passed as return_url; if
                            // encoding throws, returnUrl stays empty.
                            returnUrl = URLEncoder.encode(activity.webView.getUrl(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        activity.webView.loadUrl(AppConfig.siteUrl + "m/login.html?return_url=" + returnUrl);
                    }

                    sessionManager.setLoadState(LoadState.NONE);
                }
                break;

                // 메뉴 옵션
                case MORE: {
                    // MORE is the only case that also opens the drawer, and it does not check login.
                    if (activity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        activity.drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        activity.drawerLayout.openDrawer(Gravity.RIGHT);
                    }

                    sessionManager.setLoadState(LoadState.NONE);
                }
                break;

                // 친구초대
                case INVITE: {
                    // 메뉴가 열려있으면 닫아줌
                    if (activity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        activity.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }

                    // 먼저 세션값이 있는지 조사
                    if (SessionManager.getInstance().isLoggedIn()) {
                        // 로그인이라면 공유 인텐트 실행
                        PrefStore prefStore = new PrefStore(activity);
                        // Both default to empty strings when unset.
                        String userId = prefStore.getString("PREF_USER_ID", "");
                        String userName = prefStore.getString("PREF_USER_NAME", "");
                        String inviterLine = "";

                        // The lookup runs in the background and stores the name; its end sends this
                        // message again (arg2 1), which shares with the stored name, or with the
                        // ID-only line when the lookup failed.
                        if ((userName == null || userName.length() == 0) && msg.arg2 == 0) {
                            UserNameTask nameTask = new UserNameTask(activity, userId);
                            nameTask.setListener(new UserNameListener() {
                                @Override
                                public void onUserName(String userName) {
                                    // The name passed in is unused; the resent pass reads
                                    // PREF_USER_NAME again, and its arg1 0 does not mark login a
                                    // second time.
                                    SessionManager.getInstance().setLoadState(LoadState.INVITE);
                                    sendMessage(obtainMessage(1, 0, 1));
                                }
                            });
                            nameTask.execute();
                            // This break leaves the switch before the state reset below, so this
                            // pass neither shares nor clears INVITE.
                            break;
                        }


                        // The inviter line is added only when the manager value parses as "true",
                        // ignoring case. Null or any other value leaves inviterLine empty.
                        activity.savedValue = AppConfig.configMap.get(AppConfig.managerValueKey);
                        if (Boolean.parseBoolean(activity.savedValue)) {
                            if(userName != null && userName.length() != 0) {
                                inviterLine = String.format("초대한 친구 %s님 아이디:%s\n", userName, userId);
                            } else {
                                inviterLine = String.format("초대한 친구 아이디:%s\n", userId);
                            }
                        }

                        // The text is the shop name line, the optional inviter line, then siteUrl
                        // + m/app.html; a null shop name is concatenated as the text null.
                        String shareText = AppConfig.configMap.get(AppConfig.shopNameKey) + " 쇼핑몰앱 설치하고 다양한 혜택 받아보세요.\n" + inviterLine + AppConfig.siteUrl + "m/app.html";

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TITLE, activity.getResources().getText(R.string.send_to));
                        // The intent is started directly, not through a chooser; EXTRA_TITLE
                        // carries the send_to string.
                        activity.startActivity(shareIntent);


                    } else {
                        // 비회원이라면 로그인 창으로 이동합니다.
                        Toast.makeText(activity, "친구초대는 로그인 후 초대 가능합니다.", Toast.LENGTH_LONG).show();
                        // Same login redirect as the DELIVERY and REVIEW cases.
                        String returnUrl = "";
                        try {
                            returnUrl = URLEncoder.encode(activity.webView.getUrl(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        activity.webView.loadUrl(AppConfig.siteUrl + "m/login.html?return_url=" + returnUrl);
                    }

                    sessionManager.setLoadState(LoadState.NONE);
                }
                break;

                // 간편후기
                case REVIEW: {
                    // 메뉴가 열려있으면 닫아줌
                    if (activity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        activity.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }

                    // 먼저 세션값이 있는지 조사
                    if (SessionManager.getInstance().isLoggedIn()) {

                        // 로그인이라면 URL 로딩.
                        Handler handler = new Handler();
                        // As in QNA, the load is delayed two seconds while the state resets at
                        // once.
                        handler.postDelayed(new SimpleReviewRunnable(this), 2000);

                    } else {
                        // 비회원이라면 로그인 창으로 이동합니다.
                        Toast.makeText(activity, activity.getResources().getString(R.string.review_toast), Toast.LENGTH_LONG).show();
                        String returnUrl = "";
                        try {
                            returnUrl = URLEncoder.encode(activity.webView.getUrl(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        activity.webView.loadUrl(AppConfig.siteUrl + "m/login.html?return_url=" + returnUrl);
                    }

                    sessionManager.setLoadState(LoadState.NONE);
                }
                break;

                // 푸시공지
                case PUSH: {
                    // 메뉴가 열려있으면 닫아줌
                    if (activity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        activity.drawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    // Push notices go to the page unless push is exactly N: any other value,
                    // including null, sets pendingRefresh and asks the page for its login state,
                    // and only N opens the push history screen.
                    if (!"N".equals(AppConfig.configMap.get(AppConfig.pushEnabledKey))) {
                        activity.pendingRefresh = true;
                        AppUtil.runScript(activity.webView, "javascript:checkPowerappLoginState();", activity.jsResultCallback);
                    } else {
                        Intent pushHisIntent = new Intent(activity, PushHistoryActivity.class);
                        // The result comes back to the activity under REQ_CODE_SHOW_PUSH_HISTORY.
                        activity.startActivityForResult(pushHisIntent, MainActivity.REQ_CODE_SHOW_PUSH_HISTORY);
                    }

                    sessionManager.setLoadState(LoadState.NONE);

                }
                break;

                // NONE and unknown states do nothing and leave the state unchanged.
                case NONE:
                default:
                    break;
            }
            AppUtil.log(LogLevel.ERROR, "SessionEventHandler -- ");
        }
        // 직전 url로 이동
        else if (msg.what == 2) {
            Handler handler = new Handler();
            // Code 2 does not touch the login flag; the back navigation runs two seconds later.
            handler.postDelayed(new BackUrlRunnable(this), 2000);
        }
        // main_url로 이동
        else if (msg.what == 3) {
            // Code 3 shares code 1's arg1 rule but always loads the main page, ignoring the
            // pending state.
            if (msg.arg1 == 1) {
                SessionManager.getInstance().setLoggedIn(true);
            }
            Handler handler = new Handler();
            handler.postDelayed(new MainPageRunnable(this), 2000);
        }
    }
}
