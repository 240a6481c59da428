/*
 * Runs pushes through the app from receipt to history and stats. message() builds the intent the
 * push service sends, and deliver() broadcasts it. The service the receiver asked for is then
 * started from that intent, and the test waits until it stops itself. A notification tap is
 * replayed by sending its contentIntent; the activity it starts is then built and its handler and
 * looper driven until the push is routed. Results are read from the push database through
 * DatabaseHelper, from PrefStore badge values, from notification id 100 and from the push stats
 * endpoint. setUp shifts the default time zone so the local hour is 14 in every test; tearDown
 * restores it.
 */
package com.quavalio.powerapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import com.quavalio.powerapp.sjh446.db.DatabaseHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Push receipt (GCMIntentService), notification tap (NotificationReceiver), routing, history and push stats. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The zone the JVM started with, kept so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private PrefStore prefs;

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefStore(app);
        // local time 14:00: inside GCMIntentService's daytime window (08:01-21:00) whatever the clock says
        int offset = (14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        // %+03d gives a sign and two digits, e.g. 11 as "GMT+11:00" and -6 as "GMT-06:00"; minutes
        // stay as in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        prefs.putString("PREF_ALIM_VALUE", "Y");
        // Notices on and do-not-disturb off, so pushes are shown unless a test changes these.
        prefs.putString("PREF_MANAGER_VALUE", "N");
        SessionManager.getInstance().setPushHistoryOpen(false);   // static: a history left open by another test
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    // ---- receiving a push

    @Test
    public void receivedPushIsStoredCountedAndNotifiedWithPicture() throws Exception {
        // The key's part before '|' is the push id logged for the badge; url is the picture for
        // the notification.
        push("101|makepowerapp", "Sale today", "Half price", AppConfig.SHOP_URL + "img/push101.png", "m/event.html");
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
        assertEquals("101", prefs.getString("PREF_BADGE_PUSH_LOG", ""));
        List<String[]> rows = rows();
        assertEquals(1, rows.size());
        // rows() returns title, message, key and load URL in that order.
        assertEquals("Sale today|Half price|101|makepowerapp|m/event.html", String.join("|", rows.get(0)));
        Notification n = notification();
        assertNotNull(n);
        assertEquals("Sale today", n.extras.getString(Notification.EXTRA_TITLE));
        // A picture extra shows the image at url was attached.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.quavalio.powerapp.sjh446.pushbadge".equals(i.getAction())));
    }

    // ---- tapping the notification

    @Test
    public void tapLowersBadgeCountsOpenAndOpensIntroOrRefreshesHistory() throws Exception {
        push("7201|makepowerapp", "Tap me", "Body", null, null);
        // opens() itself counts one more open.
        int before = opens("7201");
        notification().contentIntent.send();
        AppRun.idle();
        assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", -1));
        waitFor(() -> prefs.getString("PREF_BADGE_PUSH_LOG", "x").isEmpty());
        // before + 2: one open for the tap's stats and one for this second call; e.g. 5 before, 6
        // after the tap, 7 here.
        assertEquals(before + 2, opens("7201"));
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The tap starts IntroActivity with direct_link "Y".
        assertEquals("Y", intro.getStringExtra("direct_link"));

        // With the history already open, a second tap finishes it and starts a fresh history.
        PushHistoryActivity history = Robolectric.buildActivity(PushHistoryActivity.class).setup().get();
        push("7202|makepowerapp", "Again", "Body", null, null);
        notification().contentIntent.send();
        AppRun.idle();
        assertTrue(history.isFinishing());
        assertEquals(PushHistoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> prefs.getString("PREF_BADGE_PUSH_LOG", "x").isEmpty());   // the stats of this tap end in this test
    }

    // ---- routing the tapped push after the intro

    @Test
    public void afterIntroABenefitPushAsksTheStandInAndLoadsItsLink() throws Exception {
        SessionManager.getInstance().setLoggedIn(false);
        // A load URL without a scheme is joined under AppConfig.domain + "m/".
        push("101|makepowerapp", "Benefit", "Points for you", null, "event.html");
        MainActivity main = openedByTap();
        assertEquals("Y", main.directLink);
        frames(main, 2100);   // IntroAnimRunnable starts the exit animation; its start routes the push
        frames(main, 2100);   // LoadUrlWithNoticeTask
        assertEquals(AppConfig.domain + "m/event.html", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("혜택을 받으려면 로그인이 필요합니다."));
    }

    @Test
    public void afterIntroANoticeOpensTheHistoryForAMember() throws Exception {
        SessionManager.getInstance().setLoggedIn(true);
        // Key "00" is handled here as a notice: for a member it opens the history rather than a
        // page.
        push("00", "Notice", "Shop closed on Sunday", null, null);
        MainActivity main = openedByTap();
        frames(main, 3200);   // intro, then OpenHistoryTask after 1 s
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PushHistoryActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The history is opened for result code 1000.
        assertEquals(1000, opened.requestCode);
    }

    @Test
    public void afterIntroAPushWithoutBenefitLoadsItsAbsoluteLinkWithoutHoldingTheIntro() throws Exception {
        SessionManager.getInstance().setLoggedIn(false);
        String link = AppConfig.SHOP_URL + "m/notice.html";
        // A full address is loaded as it is.
        push("7301|makepowerapp", "News", "No benefit", null, link);
        MainActivity main = openedByTap();
        // the exit animation starts and asks the stand-in about the benefit, without waiting for it
        assertTrue(AppRun.returnsBeforeSlowRequest(() -> frames(main, 2100)));
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // the answer, then LoadUrlTask 2 s later
            return link.equals(shadowOf(main.webView).getLastLoadedUrl());
        });
    }

    @Test
    public void afterIntroABadgeWithNoStoredPushOpensTheHistoryForAMember() throws Exception {
        SessionManager.getInstance().setLoggedIn(true);
        // A badge count with no push stored.
        prefs.putInt("PREF_BADGE_COUNT", 1);
        MainActivity main = AppRun.behindCheck();
        frames(main, 3200);   // intro, then CheckLoginStateDelayedTask after 1 s
        assertEquals(PushHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void tapWhileTheAppIsOpenConfirmsTheBenefitAndLoadsTheLink() throws Exception {
        MainActivity main = AppRun.behindCheck();
        frames(main, 2100);   // the intro ends first: its start would route the tapped push a second time
        prefs.putString("PREF_USER_ID", "user01");
        SessionManager.getInstance().setLoggedIn(true);
        push("103|makepowerapp", "App coupon", "For members", null, AppConfig.SHOP_URL + "m/coupon.html");
        // Drains the activities the launch started, so only the tap's intent is read below.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the launch started
        }
        notification().contentIntent.send();
        AppRun.idle();
        // The tap starts IntroActivity; it is built from that intent and passes the push on to
        // MainActivity.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);   // opened after the intro's UserNameTask
        Intent tapped = shadowOf(intro).getNextStartedActivity();
        // MainActivity is singleTask; on a slow network it does not wait for the benefit check
        assertTrue(AppRun.returnsBeforeSlowRequest(() -> main.onNewIntent(tapped)));
        waitFor(() -> "Y".equals(newest("check_yn")));   // BenefitCheckTask, LinkLoadTask, PushConfirmTask
        // The link is loaded 2 s after the confirmation; 2100 ms covers it.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(AppConfig.SHOP_URL + "m/coupon.html", shadowOf(main.webView).getLastLoadedUrl());

        // a push without benefit whose link is a full address: it is loaded too
        push("7901|makepowerapp", "New in", "Spring arrivals", null, AppConfig.SHOP_URL + "m/new.html");
        notification().contentIntent.send();
        AppRun.idle();
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        main.onNewIntent(shadowOf(again).getNextStartedActivity());
        // Lets the queued background tasks finish before the looper runs.
        AppRun.tasksDone();
        AppRun.idle();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(AppConfig.SHOP_URL + "m/new.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    // ---- the push history

    @Test
    public void historyClearsBadgeListsNewestFirstSharesAndDeletes() throws Exception {
        AppRun.behindCheck();   // the shop's settings, with its KakaoTalk key
        push("7401|makepowerapp", "First", "One", null, null);
        push("7402|makepowerapp", "Second", "Two", null, "m/event.html");
        assertEquals(2, prefs.getInt("PREF_BADGE_COUNT", 0));
        // Opening the history clears the badge count and the notification.
        PushHistoryActivity history = Robolectric.buildActivity(PushHistoryActivity.class).setup().get();
        assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", -1));
        assertNull(notification());
        // The list loads in the background behind a loading dialog.
        waitFor(() -> !history.loadingDialog.isShowing());
        ListView list = history.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds the newest push.
        View newest = list.getAdapter().getView(0, null, list);
        assertNotNull(find(newest, "Second"));

        find(newest, "트위터").performClick();
        String share = shadowOf(history).getNextStartedActivity().getStringExtra("url");
        assertTrue(share, share.startsWith("https://www.twitter.com/share?text=") && share.contains("&url="));
        find(newest, "카카오톡").performClick();
        // The share is sent by script on the share WebView, with the shop's key as its first
        // argument.
        String kakao = shadowOf((WebView) history.findViewById(R.id.share_webview)).getLastEvaluatedJavascript();
        assertTrue(kakao, kakao.startsWith("javascript:sendToImg('sjh446kakaokey',"));

        history.findViewById(R.id.pushHistoryActivity_tvEdit).performClick();
        history.findViewById(R.id.pushHistoryActivity_tvAllCheck).performClick();
        // Edit mode, select all, then delete empties the table and shows the empty message.
        history.findViewById(R.id.pushHistoryActivity_tvDelete).performClick();
        assertEquals(0, rows().size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.activityPushHistory_tvEmptyMessage).getVisibility());
    }

    @Test
    public void tappingABenefitPushInTheHistoryConfirmsItWithTheStandIn() throws Exception {
        prefs.putString("PREF_USER_ID", "user02");
        SessionManager.getInstance().setLoggedIn(true);
        push("102|makepowerapp", "Coupon", "A coupon for you", null, null);
        PushHistoryActivity history = Robolectric.buildActivity(PushHistoryActivity.class).setup().get();
        waitFor(() -> !history.loadingDialog.isShowing());
        ListView list = history.findViewById(R.id.lv_list);
        View row = list.getAdapter().getView(0, null, list);
        // The row's date carries a tag for a push with a benefit; after the confirmation the tag
        // changes and check_yn becomes "Y".
        assertNotNull(find(row, newest("regdate") + "  [혜택 대상]"));
        row.performClick();
        // The confirmation comes back over the network, so the test polls for the alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("쿠폰이 발급되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Y", newest("check_yn"));
        assertNotNull(find(list.getAdapter().getView(0, null, list), newest("regdate") + "  [혜택 받음]"));
    }

    @Test
    public void aMembersHistoryShowsTheirFiguresAndStoresThePersonalisedText() throws Exception {
        prefs.putString("PREF_USER_ID", "user01");
        prefs.putString("PREF_USER_NAME", "홍길동");
        SessionManager.getInstance().setLoggedIn(true);
        // [COUPON] and [RESERVE] are replaced with the member's figures, here 2 and 3000.
        push("101|makepowerapp", "혜택 안내", "쿠폰 [COUPON]장, 적립금 [RESERVE]원", null, null);
        PushHistoryActivity history = Robolectric.buildActivity(PushHistoryActivity.class).setup().get();
        waitFor(() -> !history.loadingDialog.isShowing());
        ListView list = history.findViewById(R.id.lv_list);
        assertNotNull(find(list.getAdapter().getView(0, null, list), "쿠폰 2장, 적립금 3000원"));
        // The filled text is written back to the msg column, so later reads show it too.
        assertEquals("쿠폰 2장, 적립금 3000원", newest("msg"));
    }

    // ---- push stats

    @Test
    public void pushButtonPostsThePendingPushLogAndClearsIt() throws Exception {
        MainActivity main = AppRun.behindCheck();
        prefs.putInt("PREF_BADGE_COUNT", 1);
        // A pending push log is set directly; the push button posts it.
        prefs.putString("PREF_BADGE_PUSH_LOG", "7501");
        int before = opens("7501");
        main.findViewById(R.drawable.push).performClick();   // updateBadge(false, false): DailyStatsTask = PushStatsTask
        waitFor(() -> prefs.getString("PREF_BADGE_PUSH_LOG", "x").isEmpty());
        assertEquals("7501", prefs.getString("PREF_ONETIME_RKEY_VALUE", ""));
        assertEquals(before + 2, opens("7501"));
    }

    // ---- rules behind receiving a push

    @Test
    public void settingsDecideWhetherAStoredPushIsShown() throws Exception {
        prefs.putString("PREF_ALIM_VALUE", "N");   // push notices off
        push("7701|makepowerapp", "Off", "Body", null, null);
        // The push is still stored; only the notification is held back.
        assertNull(notification());

        prefs.putString("PREF_ALIM_VALUE", "Y");   // do-not-disturb 13:00-15:00, now 14:xx
        prefs.putString("PREF_MANAGER_VALUE", "Y");
        prefs.putString("PREF_MANAGER_START_VALUE", "13:00");
        prefs.putString("PREF_MANAGER_END_VALUE", "15:00");
        push("7702|makepowerapp", "Quiet", "Body", null, null);
        assertNull(notification());
        // The quiet window now ends at 13:30, before the current 14:xx, so the push is shown.
        prefs.putString("PREF_MANAGER_END_VALUE", "13:30");
        push("7703|makepowerapp", "Loud", "Body", null, null);
        assertEquals("Loud", notification().extras.getString(Notification.EXTRA_TITLE));

        prefs.putString("PREF_MANAGER_VALUE", "N");   // keyword filter only while the keyword toggle is on
        prefs.putString("PREF_ALIM_KEYWORD", "sale,coupon");
        prefs.putString("PREF_ALIM_KEYWORD_TOGGLE", "on");
        push("7704|makepowerapp", "News", "Nothing for you", null, null);
        // "News" has no keyword, so the notification still shows the earlier title: each new one
        // replaces the one under id 100.
        assertEquals("Loud", notification().extras.getString(Notification.EXTRA_TITLE));
        push("7705|makepowerapp", "Big sale", "Today", null, null);
        assertEquals("Big sale", notification().extras.getString(Notification.EXTRA_TITLE));
        prefs.putString("PREF_ALIM_KEYWORD_TOGGLE", "off");
        push("7706|makepowerapp", "Weekly news", "Nothing for you", null, null);
        assertEquals("Weekly news", notification().extras.getString(Notification.EXTRA_TITLE));
        // All six pushes are stored and counted, shown or not.
        assertEquals(6, rows().size());
        assertEquals(6, prefs.getInt("PREF_BADGE_COUNT", 0));
    }

    @Test
    public void retryMessagesDoWhatTheirBranchesSay() throws Exception {
        String image = AppConfig.SHOP_URL + "img/re.png";
        // A "re" retry stores the row with its image but posts no notification.
        deliver(retry("re", "7801|makepowerapp", "Again", "Resent", image, "m/event.html"));
        assertEquals("Again|Resent|7801|makepowerapp|m/event.html", String.join("|", rows().get(0)));
        assertEquals(image, newest("imgurl"));
        assertNull(notification());

        deliver(retry("ins", "7802|makepowerapp", "Inserted", "Body", null, null));
        assertEquals("Inserted", rows().get(0)[0]);
        // An "ins" retry stores the date as yyyy/MM/dd and is the only one here that raises the
        // badge.
        assertTrue(newest("regdate").matches("\\d{4}/\\d{2}/\\d{2}"));
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
        assertEquals("7802", prefs.getString("PREF_BADGE_PUSH_LOG", ""));

        deliver(retry("del_y", "7801|makepowerapp", null, null, null, null));
        deliver(retry("del_n", "7802|makepowerapp", null, null, null, null));
        // del_y and del_n remove no rows; they write a status to push_log.
        assertEquals(2, rows().size());
        // The table is read straight from powerapp_push.db.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("powerapp_push.db").getPath(), null, 0);
        Cursor log = db.rawQuery("SELECT \"key\", status FROM push_log ORDER BY _id", null);
        StringBuilder logged = new StringBuilder();
        while (log.moveToNext()) logged.append(log.getString(0)).append('=').append(log.getString(1)).append(';');
        log.close();
        db.close();
        assertEquals("7801|makepowerapp=Y;7802|makepowerapp=N;", logged.toString());
    }

    // ---- helpers

    /** A retry message of the push service (no type): re, ins, del_y, del_n. */
    private Intent retry(String retry, String key, String title, String text, String url, String loadUrl) {
        // Built like a shop push, then type is removed so the service takes its retry branch.
        Intent intent = message(key, title, text, url, loadUrl);
        intent.removeExtra("type");
        intent.putExtra("retry", retry);
        return intent;
    }

    /** A column of the newest stored push. */
    private String newest(String column) {
        DatabaseHelper db = new DatabaseHelper(app).open();
        // Page "0" is the first page, newest first; an empty table makes the read below fail.
        Cursor c = db.getPushPage("0");
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex(column));
        c.close();
        db.close();
        return value;
    }

    /** The app as a tap on the newest notification opens it, behind the check (what 1 and what 0 sent). */
    private MainActivity openedByTap() throws Exception {
        notification().contentIntent.send();
        AppRun.idle();
        // The activity is launched from the intent the tap started.
        MainActivity main = AppRun.launch(shadowOf(app).getNextStartedActivity());
        MainMessageHandler handler = new MainMessageHandler(main);
        handler.sendEmptyMessage(1);
        // Messages 1 then 0 reach the handler in this order.
        handler.sendEmptyMessage(0);
        return main;
    }

    /** The view under root showing exactly this text. */
    private static View find(View root, String text) {
        // Depth first, exact text; the first match is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the main looper run for ms, drawing the window each frame so that view animations run. */
    private static void frames(Activity activity, long ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Steps of 16 ms rounded up: 2100 ms gives 132 frames, 2112 ms in all.
        for (long t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** What the push service sends for a shop push (c2dm RECEIVE from the shop's sender). */
    private Intent message(String key, String title, String text, String url, String loadUrl) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The category names the app's package, the receiving app of the push intent.
        intent.addCategory(app.getPackageName());
        intent.putExtra("from", AppConfig.SENDER_ID);
        intent.putExtra("type", "powerapp");
        if (title != null) intent.putExtra("title", title);
        if (text != null) intent.putExtra("message", text);
        if (url != null) intent.putExtra("url", url);
        intent.putExtra("key", key);
        if (loadUrl != null) intent.putExtra("load_url", loadUrl);
        return intent;
    }

    private void push(String key, String title, String text, String url, String loadUrl) throws Exception {
        deliver(message(key, title, text, url, loadUrl));
    }

    /**
     * Delivers a push-service intent as GCM does: the c2dm broadcast reaches GCMBroadcastReceiver, which starts
     * GCMIntentService; the service handles it on its worker thread.
     */
    private void deliver(Intent gcm) throws Exception {
        // Drains services started earlier, so the next one read is this broadcast's.
        while (shadowOf(app).getNextStartedService() != null) {
            // e.g. the registration IntroActivity asked for
        }
        app.sendBroadcast(gcm);
        AppRun.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Runs onStartCommand; the service works on its own worker thread.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
        // Done once the service has stopped itself.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Stored pushes, newest first: title, msg, key, loadurl. */
    private List<String[]> rows() {
        DatabaseHelper db = new DatabaseHelper(app).open();
        List<String[]> rows = new ArrayList<>();
        Cursor c = db.getPushPage("0");
        while (c.moveToNext()) {
            rows.add(new String[] {c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("msg")),
                    c.getString(c.getColumnIndex("key")), c.getString(c.getColumnIndex("loadurl"))});
        }
        c.close();
        db.close();
        return rows;
    }

    private Notification notification() {
        // Every push notification uses id 100, so this returns the newest and null once it is
        // cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    /** The stand-in's open count of a push key (this call counts one more open). */
    private int opens(String key) throws Exception {
        // The same stats endpoint the app posts to, reached through the app's own HttpClient.
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", AppConfig.shopId));
        params.add(new BasicNameValuePair("skey", key));
        params.add(new BasicNameValuePair("os", "ANDROID"));
        return new JSONObject(new HttpClient().request(AppConfig.PUSH_URL + "api/daily_push_stats2.html", HttpClient.METHOD_POST, params)).getInt("count");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppRun.idle();
        }
        // Same 5 s polling as MainScreenTest's waitFor, with a failure message.
        assertTrue("timed out", done.getAsBoolean());
    }
}
