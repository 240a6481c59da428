/*
 * Drives MainActivity under Robolectric through its main screen: the bottom bar, the side drawer,
 * the actions that need a login, the back key, the first-launch consent and daily popups, and the
 * push badge. Each test gets an activity from AppRun, then works it as a user would. It clicks
 * views found by drawable name and runs the main looper. It draws frames so that animations
 * finish, and it plays the page's login answer by calling the JsBridge registered on the WebView.
 * Results are read from the shadow WebView's last loaded URL or evaluated script, from started
 * intents, PrefStore values and shown dialogs. SessionManager is reached through getInstance, so
 * freshSession clears its login flag before every test.
 */
package com.quavalio.powerapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.quavalio.powerapp.push.util.AgreeDialog;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.DailyPopupDialog;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen: bottom bar, side drawer, login-gated actions, back key, consent and daily popups, badge. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * MainActivity evaluates exactly this script to ask the page whether a member is logged in;
     * tests compare it with the last evaluated script to be sure the question went out before they
     * answer through the bridge.
     */
    private static final String ASK_LOGIN = "javascript:checkPowerappLoginState();";

    private Application app;

    @Before
    public void freshSession() {
        app = RuntimeEnvironment.getApplication();
        // The session object outlives any one activity, so a login left by an earlier test would
        // otherwise let gated actions run without asking the page.
        SessionManager.getInstance().setLoggedIn(false);
    }

    /** Job 1: the items the settings turn on, in the server's order, with their icons, each doing its job. */
    @Test
    public void bottomBarFollowsTheServersOrderAndEachItemDoesItsJob() throws Exception {
        // Runs before the fetch below, which downloads the home icon from AppConfig.SHOP_URL.
        AppRun.server();
        // the home icon a former start downloaded (ImageDownloadTask saves powerapp_<name>.png)
        Files.write(new File(app.getFilesDir(), "powerapp_home.png").toPath(), fetch(AppConfig.SHOP_URL + "img/home.png"));
        // The icon file is written before the activity is built, so the bar is laid out with it
        // already on disk.
        MainActivity main = AppRun.behindCheck();
        List<String> names = new ArrayList<String>();
        // Each child's id is resolved back to its resource entry name, so the list holds the bar's
        // items in the order they were added.
        for (int i = 0; i < main.bottomLayout.getChildCount(); i++) {
            names.add(main.getResources().getResourceEntryName(main.bottomLayout.getChildAt(i).getId()));
        }
        // Nine names in this exact order; an item turned on, dropped or moved in the settings or
        // the layout code changes the list.
        assertEquals(Arrays.asList("home", "category", "push", "my", "basket", "custom_1", "custom_4", "refresh", "more"), names);
        // the downloaded file where there is one, else the drawable of the item's name
        assertEquals(-1, shadowOf(icon(main, "home").getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.category, shadowOf(icon(main, "category").getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.custom_1, shadowOf(icon(main, "custom_1").getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.custom_4, shadowOf(icon(main, "custom_4").getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.more, shadowOf(icon(main, "more").getDrawable()).getCreatedFromResId());

        // Every check reads the last loaded URL, so each tap must call loadUrl; a tap that did
        // nothing would leave the previous page's URL and fail the next assertion.
        tap(main, "category");
        assertEquals(AppConfig.shopUrl + "m/category.html", shadowOf(main.webView).getLastLoadedUrl());
        tap(main, "home");
        assertEquals(AppConfig.shopUrl + "m/", shadowOf(main.webView).getLastLoadedUrl());
        tap(main, "basket");
        assertEquals(AppConfig.shopUrl + "m/basket.html", shadowOf(main.webView).getLastLoadedUrl());
        tap(main, "my");
        assertEquals(AppConfig.shopUrl + "m/mypage.html", shadowOf(main.webView).getLastLoadedUrl());
        tap(main, "custom_1");
        assertEquals(AppConfig.shopUrl + "/m/event.html", shadowOf(main.webView).getLastLoadedUrl());
        tap(main, "custom_4");
        // The return page is URL-encoded as UTF-8, so for example ':' becomes %3A and '/' becomes
        // %2F inside the query.
        assertEquals(AppConfig.shopUrl + "/m/barotalk_user_link.html?return=" + URLEncoder.encode(AppConfig.shopUrl + "/m/event.html", "utf-8"),
                shadowOf(main.webView).getLastLoadedUrl());
        tap(main, "refresh");
        // Refresh reloads the current page rather than loading a URL, so it shows only in the
        // reload count, which is exactly 1 because nothing earlier in the test reloads.
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());

        // The splash timers and animations are run to their end before the drawer is touched.
        intro(main);
        tap(main, "more");
        // The drawer slides in as frames are drawn; 40 frames of 16 ms give 640 ms of looper time,
        // and isDrawerOpen only turns true once the slide has settled.
        frames(main, 40);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        tap(main, "more");
        frames(main, 40);
        // isDrawerVisible is checked rather than isDrawerOpen, because a drawer still sliding out
        // is not open yet still on screen; false here means it is fully hidden.
        assertFalse(main.drawerLayout.isDrawerVisible(Gravity.RIGHT));
    }

    /** Job 2: the drawer of a logged-in member: header figures from the stand-in, barcode, rows. */
    @Test
    public void drawerShowsTheMembersFiguresAndItsRowsOpenTheirScreens() throws Exception {
        // The member id is stored before launch; the barcode below must carry this same id.
        new PrefStore(app).putString("PREF_USER_ID", "user01");
        MainActivity main = AppRun.behindCheck();
        intro(main);
        tap(main, "more");
        // the opening drawer asks the page who is logged in; the page answers through the bridge
        for (int i = 0; i < 40 && shadowOf(main.webView).getLastEvaluatedJavascript() == null; i++) {
            frames(main, 1);
        }
        assertEquals(ASK_LOGIN, shadowOf(main.webView).getLastEvaluatedJavascript());
        // Calling the bridge method directly plays the page's reply: logged in "Y", with the
        // member's id.
        page(main).checkPowerappLoginState("Y", "user01");
        frames(main, 40);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        // The header figures come from a network request, so waitFor polls; the reserve shows a
        // thousands separator, e.g. 3000 as "3,000".
        waitFor(() -> "3,000".equals(main.reserveText.getText().toString()));
        assertEquals("VIP", main.userGroupText.getText().toString());
        assertEquals("2장", main.couponText.getText().toString());

        main.findViewById(R.id.bacode_btn).performClick();
        Intent barcode = shadowOf(main).getNextStartedActivity();
        assertEquals(ResizeBacode.class.getName(), barcode.getComponent().getClassName());
        // The bitmap extra is decoded back to text, so this checks what the barcode says and not
        // only that an image was sent.
        assertEquals("user01", decodeCode128((Bitmap) barcode.getParcelableExtra("bitmap")));

        main.findViewById(R.id.btn_alim_keyword).performClick();
        assertEquals(KeywordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.user_reserve_linear).performClick();
        // The reserve row also closes the drawer; the frames let the close animation finish before
        // visibility is checked.
        frames(main, 40);
        assertEquals(AppConfig.shopUrl + "/m/mypage.html?mypage_type=myreserve", shadowOf(main.webView).getLastLoadedUrl());
        assertFalse(main.drawerLayout.isDrawerVisible(Gravity.RIGHT));

        main.findViewById(R.id.btn_update).performClick();
        assertEquals(AppConfig.shopUrl + "m/join_us.html", shadowOf(main.webView).getLastLoadedUrl());
        main.findViewById(R.id.btn_version_info).performClick();
        // The version row opens the market page of the app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Job 1, behind the check with a new update date: ImageDownloadTask fetches the icons, then the bar shows the custom ones. */
    @Test
    public void barShowsTheDownloadedCustomIcons() throws Exception {
        // Launched from an intro intent rather than behindCheck, so the icon download is started
        // by hand below.
        MainActivity main = AppRun.launch(new Intent(app, IntroActivity.class));
        MainMessageHandler handler = new MainMessageHandler(main);
        // Message 1 reaches the handler before the download task, which is given the same handler
        // to report through.
        handler.sendEmptyMessage(1);
        new com.quavalio.powerapp.push.util.ImageDownloadTask(main, handler).execute();
        // custom_1 only exists once the downloaded icons have rebuilt the bar, so the test polls
        // for its view.
        waitFor(() -> item(main, "custom_1") != null);
        assertEquals(-1, shadowOf(icon(main, "custom_1").getDrawable()).getCreatedFromResId());
        assertEquals(-1, shadowOf(icon(main, "custom_4").getDrawable()).getCreatedFromResId());
    }

    /** The same with the back icon unset and the forward icon's host refusing: the rest are still saved, and each file is closed. */
    @Test
    public void downloadGoesOnPastAnUnsetOrFailingImageAndClosesItsFiles() throws Exception {
        MainActivity main = AppRun.launch(new Intent(app, IntroActivity.class));
        // AsyncTask.execute uses SERIAL_EXECUTOR by default, so this change runs after the tasks
        // the launch queued and before the image task queued below; the settings are thus
        // downloaded first and edited before any icon is fetched.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> { // after StartupTask's download of the settings
            AppConfig.settings.remove(AppConfig.KEY_BACK_PATH);
            // Nothing listens on port 1 of the loopback address in a usual setup, so fetching this
            // icon fails with a refused connection.
            AppConfig.settings.put(AppConfig.KEY_FORWARD_PATH, "http://127.0.0.1:1/img/forward.png");
        });
        MainMessageHandler handler = new MainMessageHandler(main);
        handler.sendEmptyMessage(1);
        new com.quavalio.powerapp.push.util.ImageDownloadTask(main, handler).execute();
        waitFor(() -> item(main, "custom_1") != null);
        assertEquals(-1, shadowOf(icon(main, "custom_1").getDrawable()).getCreatedFromResId());
        // Canonical form, because the links under /proc/self/fd point at resolved paths and a
        // plain path could differ from them.
        String dir = app.getFilesDir().getCanonicalPath();
        int open = 0;
        // On Linux each entry of /proc/self/fd is a link to a file this process holds open; any
        // that points into the files dir is a stream the download left open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += fd.getCanonicalPath().startsWith(dir) ? 1 : 0;
        }
        assertEquals(0, open);
    }

    /** Job 3: off the shop's domain the login page is loaded; on it the page is asked and its answer runs the action. */
    @Test
    public void loginGatedActionsAskThePageAndRunWhenItAnswers() throws Exception {
        MainActivity main = AppRun.behindCheck();
        // A page on another host than the shop, so the button cannot ask the page and sends the
        // user to the login page instead.
        String elsewhere = "http://localhost/pay/result.html";
        main.webView.loadUrl(elsewhere);
        main.findViewById(R.id.btn_delivery).performClick();
        // The page being left is passed, URL-encoded, as return_url.
        assertEquals(AppConfig.shopUrl + "m/login.html?return_url=" + URLEncoder.encode(elsewhere, "utf-8"),
                shadowOf(main.webView).getLastLoadedUrl());
        assertEquals("배송조회는 로그인 후 조회 가능합니다.", ShadowToast.getTextOfLatestToast());

        // Back on the shop's domain the same button asks the page instead of leaving it.
        main.webView.loadUrl(AppConfig.shopUrl + "m/");
        main.findViewById(R.id.btn_delivery).performClick();
        assertEquals(ASK_LOGIN, shadowOf(main.webView).getLastEvaluatedJavascript());
        page(main).checkPowerappLoginState("Y", "user01");
        // Runs any work the answer posted to the main looper before the started activity is read.
        AppRun.idle();
        assertEquals(DeliveryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main, "push");
        AppRun.idle();
        // The push item, like the others, waits for the page's answer; the flag shows the request
        // is pending.
        assertTrue(main.pendingRefresh);
        page(main).checkPowerappLoginState("Y", "user01");
        ShadowActivity.IntentForResult history = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PushHistoryActivity.class.getName(), history.intent.getComponent().getClassName());
        // The history is opened for a result with request code 1000.
        assertEquals(1000, history.requestCode);

        // The invite text is built from the stored id and name.
        new PrefStore(app).putString("PREF_USER_ID", "user01");
        new PrefStore(app).putString("PREF_USER_NAME", "홍길동");
        main.findViewById(R.id.btn_invite).performClick();
        page(main).checkPowerappLoginState("Y", "user01");
        AppRun.idle();
        String invite = shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(invite, invite.contains("\n초대한 친구 홍길동님 아이디:user01\n"));

        new PrefStore(app).putString("PREF_USER_NAME", "");   // the name is looked up at the stand-in
        main.findViewById(R.id.btn_invite).performClick();
        // on a slow network the invite does not wait for the name lookup
        assertTrue(AppRun.returnsBeforeSlowRequest(() -> {
            page(main).checkPowerappLoginState("Y", "user01");
            AppRun.idle();
        }));
        // The share intent is started only after the name lookup finishes, so the test polls until
        // an ACTION_SEND intent is queued.
        waitFor(() -> Intent.ACTION_SEND.equals(shadowOf(main).peekNextStartedActivity().getAction()));
        invite = shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The name still appears though it was cleared above, so it came from the lookup.
        assertTrue(invite, invite.contains("\n초대한 친구 홍길동님 아이디:user01\n"));
    }

    /** Job 4: back closes the inner popup, the popup, the drawer, goes back in the web history, then asks to exit. */
    @Test
    public void backKeyClosesPopupsDrawerThenHistoryThenExitPopup() throws Exception {
        MainActivity main = AppRun.behindCheck();
        intro(main);
        ChromeClient chrome = (ChromeClient) shadowOf(main.webView).getWebChromeClient();
        // The first window opens from the main WebView and sets popupOpen; the second opens from
        // the popup and sets innerPopupOpen. Back must close them in the reverse order.
        openWindow(chrome, main.webView);
        openWindow(chrome, main.popupWebView);
        assertTrue(main.popupOpen && main.innerPopupOpen);
        back(main);
        assertFalse(main.innerPopupOpen);
        assertTrue(main.popupOpen);
        back(main);
        assertFalse(main.popupOpen);

        tap(main, "more");
        frames(main, 40);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        back(main);
        frames(main, 40);
        assertFalse(main.drawerLayout.isDrawerVisible(Gravity.RIGHT));

        // two pages in the web history (the engine records the pages it shows)
        shadowOf(main.webView).pushEntryToHistory(AppConfig.shopUrl + "m/");
        tap(main, "category");
        shadowOf(main.webView).pushEntryToHistory(AppConfig.shopUrl + "m/category.html");
        // With history to go back to, back calls goBack once instead of closing anything.
        back(main);
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
        // After goBack the shadow reports the earlier history entry as the current URL.
        assertEquals(AppConfig.shopUrl + "m/", main.webView.getUrl());

        // exit_popup "Y" in the settings: no toast, the second back opens the exit popup
        ShadowToast.reset();
        // History is used up; this first back shows no toast and does not finish the activity.
        back(main);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PopupActivity.class.getName(), exit.intent.getComponent().getClassName());
        // The second back opens PopupActivity for result code 30005.
        assertEquals(30005, exit.requestCode);
        // A result carrying end "Y" is what makes the activity finish.
        shadowOf(main).receiveResult(exit.intent, Activity.RESULT_OK, new Intent().putExtra("end", "Y"));
        assertTrue(main.isFinishing());
    }

    /** Job 5: first launch asks for push consent and shows the daily popup; the answers are kept for the next launch. */
    @Test
    public void consentAndDailyPopupStoreTheirAnswers() throws Exception {
        MainActivity main = AppRun.behindCheck();
        intro(main);
        // Both dialogs show after the intro on a launch with no stored answers.
        AgreeDialog agree = shown(AgreeDialog.class);
        DailyPopupDialog daily = shown(DailyPopupDialog.class);
        assertNotNull(agree);
        assertNotNull(daily);

        SessionManager.getInstance().setLoggedIn(true);   // a member's answer also goes to the shop, without waiting for it
        assertTrue(AppRun.returnsBeforeSlowRequest(() -> {
            agree.findViewById(R.id.agree_btn_yes).performClick();
            AppRun.idle();
        }));
        PrefStore prefs = new PrefStore(app);
        // The answer is stored along with PREF_AGREE_DIALOG true, which is what keeps the consent
        // dialog from showing on the next launch.
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", "N"));
        assertTrue(prefs.getBoolean("PREF_AGREE_DIALOG", false));
        assertFalse(agree.isShowing());
        // the push settings follow the answer (SettingsHandler)
        assertEquals(R.drawable.toggle_on, shadowOf(main.alimIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.keywordLayout.getVisibility());

        // The today button stores the current date as yyyyMMdd, e.g. 20240105, which the next
        // launch compares to skip the popup.
        daily.findViewById(R.id.daily_popup_today).performClick();
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), prefs.getString("PREF_CHECKONEDAY_VALUE", ""));
        assertFalse(daily.isShowing());

        // Clears the record of shown dialogs, so shown() below sees only dialogs of the second
        // launch.
        ShadowDialog.reset();
        MainActivity next = AppRun.behindCheck();
        intro(next);
        assertEquals(null, shown(AgreeDialog.class));
        assertEquals(null, shown(DailyPopupDialog.class));
        SessionManager.getInstance().setLoggedIn(true);   // a member's launch sends the consent without waiting for it
        // showPushDialog is called directly; it must return before the slow request ends.
        assertTrue(AppRun.returnsBeforeSlowRequest(next::showPushDialog));
    }

    /** Job 6: a push (GCMIntentService sends the pushbadge broadcast) shows the badge dot; clearing it posts the push-open stats. */
    @Test
    public void pushBadgeShowsAndClearingItPostsPushOpenStats() throws Exception {
        new PrefStore(app).putString("PREF_ALIM_VALUE", "Y");
        MainActivity main = AppRun.behindCheck();
        // The dot is the second child of the push item's first child; the item layout must keep
        // this nesting.
        View dot = ((ViewGroup) ((ViewGroup) item(main, "push")).getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, dot.getVisibility());

        GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();
        // The key's part before '|' is the push id, stored below as "4711" and used for the stats.
        gcm.onMessage(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", AppConfig.SENDER_ID)
                .putExtra("type", "powerapp").putExtra("title", "sale").putExtra("message", "today only").putExtra("key", "4711|makepowerapp"));
        // Delivers the pushbadge broadcast the service sent and runs its handler on the main
        // thread.
        AppRun.idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pushBadgeBtn).getVisibility());

        tap(main, "push");
        assertEquals(View.GONE, dot.getVisibility());
        PrefStore prefs = new PrefStore(app);
        // The stats post runs off the main thread; the pending log is emptied when it is done.
        waitFor(() -> prefs.getString("PREF_BADGE_PUSH_LOG", "").isEmpty());
        assertEquals("4711", prefs.getString("PREF_ONETIME_RKEY_VALUE", ""));
        // the stand-in counted one open of push 4711: asking it again (as the app does) answers 2
        String answer = new String(post(AppConfig.PUSH_URL + "api/daily_push_stats2.html", "shop_id=sjh446&skey=4711&os=ANDROID&userId="),
                StandardCharsets.UTF_8);
        // This post counts one more open, so the app's single open plus this one gives 2.
        assertEquals(2, new JSONObject(answer).getInt("count"));
    }

    /** The join guard (no sign-up on mobile) stops the join row only, not the login row. */
    @Test
    public void joinGuardStopsJoiningButNotLoggingIn() throws Exception {
        MainActivity main = AppRun.behindCheck();
        // Under the default settings the join row loads the contract page.
        main.findViewById(R.id.btn_join).performClick();
        assertEquals(AppConfig.shopUrl + "m/join_contract.html", shadowOf(main.webView).getLastLoadedUrl());
        main.findViewById(R.id.btn_child_login).performClick();
        assertEquals(AppConfig.shopUrl + "m/login.html", shadowOf(main.webView).getLastLoadedUrl());

        AppConfig.settings.put(AppConfig.MOBILE_JOIN, "false"); // a shop that takes no sign-ups in the app
        // Loads a known page, so an unchanged last URL after the click proves join loaded nothing.
        main.webView.loadUrl(AppConfig.shopUrl + "m/");
        main.findViewById(R.id.btn_join).performClick();
        assertEquals(AppConfig.shopUrl + "m/", shadowOf(main.webView).getLastLoadedUrl());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("모바일에서 회원가입이 불가능합니다.\n고객센터로 문의해 주세요.", shadowOf(alert).getMessage().toString());
        // The alert is dismissed before the login row is tried.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.btn_child_login).performClick();
        assertEquals(AppConfig.shopUrl + "m/login.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    /** Off the shop's domain: without auto-login the login page keeps the return_url; with it the action runs. */
    @Test
    public void offDomainActionsFollowAutoLogin() throws Exception {
        MainActivity main = AppRun.behindCheck();
        String elsewhere = "http://localhost/board.html";
        main.webView.loadUrl(elsewhere);
        main.findViewById(R.id.btn_review).performClick();
        assertEquals(AppConfig.shopUrl + "m/login.html?return_url=" + URLEncoder.encode(elsewhere, "utf-8"),
                shadowOf(main.webView).getLastLoadedUrl());
        assertEquals("간편리뷰는 로그인 후 작성 가능합니다.", ShadowToast.getTextOfLatestToast());
        // The redirect to login leaves the session load state at NONE.
        assertEquals(com.quavalio.powerapp.push.util.LoadState.NONE, SessionManager.getInstance().getState());

        // the page said earlier that the member is logged in (JsBridge stores auto-login Y)
        page(main).checkPowerappLoginState("Y", "user01");
        // After the page has reported a login, the same off-domain action runs instead of
        // redirecting.
        main.webView.loadUrl(elsewhere);
        main.findViewById(R.id.btn_review).performClick();
        // The action loads its page after a delay; 2100 ms covers it.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // This action uses siteUrl, not shopUrl.
        assertEquals(AppConfig.siteUrl + "m/simple_review.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    // ---- helpers ----

    private static View item(MainActivity main, String name) {
        // Bar items carry their drawable's resource id as view id, so the drawable name finds the
        // view; null when the item is not on the bar.
        return main.findViewById(main.getResources().getIdentifier(name, "drawable", main.getPackageName()));
    }

    private static void tap(MainActivity main, String name) {
        item(main, name).performClick();
    }

    private static ImageView icon(MainActivity main, String name) {
        View v = item(main, name);
        // Descends through first children until it reaches an ImageView; a leaf of another type
        // makes the cast fail.
        while (!(v instanceof ImageView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (ImageView) v;
    }

    private static JsBridge page(MainActivity main) {
        // The bridge is registered under the name "android".
        return (JsBridge) shadowOf(main.webView).getJavascriptInterface("android");
    }

    private static void back(MainActivity main) {
        // Only the key-down event is dispatched; idle then runs what it posted.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
    }

    /** What window.open in a page does: the chrome client makes the child WebView. */
    private static void openWindow(ChromeClient chrome, WebView opener) {
        // The message targets the main looper; its WebViewTransport is where the chrome client
        // puts the child WebView it creates.
        Message created = Message.obtain(new Handler(Looper.getMainLooper()));
        created.obj = opener.new WebViewTransport();
        // Not a dialog, and flagged as a user gesture.
        chrome.onCreateWindow(opener, false, true, created);
        AppRun.idle();
    }

    /** The intro after what 0: IntroAnimRunnable 2 s later, then the splash animations. */
    private static void intro(MainActivity main) {
        // 2100 ms passes the 2 s delay with 100 ms to spare.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        frames(main, 60);
    }

    /** Lets animations (splash, drawer) run: 16 ms frames, each drawn. */
    private static void frames(MainActivity main, int count) {
        // View animations only step when drawn, so every 16 ms of looper time is followed by a
        // draw of the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Returns the first dialog of the type that is still showing, skipping dismissed ones;
        // null when none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 passes of 50 ms, about 5 s, running the main looper each time so results
        // posted by background work arrive; the final assert fails if the condition never came
        // true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppRun.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String decodeCode128(Bitmap bitmap) throws Exception {
        // Reads the pixels row by row into a luminance source, binarizes them and decodes a Code
        // 128 barcode; ZXing throws when none is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] post(String url, String form) throws Exception {
        // setDoOutput makes this a POST with the form as body; getInputStream throws on an HTTP
        // error status.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
