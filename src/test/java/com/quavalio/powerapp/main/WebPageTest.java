/*
 * Robolectric tests that drive MainActivity's web layer the way the shop page would: JavaScript
 * bridge calls from a separate thread, URL interception in the WebViewClient, dialogs, popups and
 * file choosers in the WebChromeClient, and the other web screens it opens. Each test starts from
 * AppRun.behindCheck(), acts, then runs posted main-looper work with AppRun.idle() before
 * asserting on shadows, shared preferences, SessionManager and what the server behind AppConfig
 * answers. The helpers at the bottom carry this: page() plays a bridge call, waitFor() polls
 * background work, get() and pushAgreeOnServer() read results back from the server, and Gallery
 * serves one photo. State is shared through the SessionManager singleton, the static AppConfig
 * maps and Gallery's static fields, so each test sets what it reads.
 */
package com.quavalio.powerapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.LoadState;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shop page: the test plays the page by calling the bridge (on its own thread, as the WebView's
 * JavaBridge thread would) and the WebView's clients, and checks what MainActivity does behind the service check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {

    /**
     * Key given to CryptoUtil.encrypt for the id and name passed to powerappLogin; the asserts on
     * the stored id and name hold only if the app decrypts with this same key.
     */
    private static final String LOGIN_KEY = "YOUR_LOGIN_DECRYPTION_KEY";
    private static final String URL_LOGIN_KEY = "DECRYPT_KEY_PLACEHOLDER";

    /** Job 1: the bridge stores the login, reports consent to the shop, runs pending actions and UI work on the UI thread. */
    @Test
    public void bridgeAnswersThePage() throws Exception {
        MainActivity main = AppRun.behindCheck();
        // The main WebView's bridge is registered under "android"; the popup WebView uses
        // "Android" instead.
        JsBridge bridge = (JsBridge) shadowOf(main.webView).getJavascriptInterface("android");
        PrefStore pref = new PrefStore(main);
        // Consent starts at "N" so the first login can be checked to report "N" to the server
        // before the four-argument login switches it to "Y".
        pref.putString("PREF_ALIM_VALUE", "N");
        String id = CryptoUtil.encrypt("user01", LOGIN_KEY);
        String name = CryptoUtil.encrypt("홍길동", LOGIN_KEY);

        // The two-argument login marks the session logged in, stores the decrypted id, sets auto
        // login to "Y", shows the name and reports the stored consent to the server.
        page(() -> bridge.powerappLogin(id, name));
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("user01", pref.getString("PREF_USER_ID", ""));
        assertEquals("Y", pref.getString("PREF_AUTOLOGIN_VALUE", ""));
        assertEquals("홍길동", main.userNameText.getText().toString());
        assertEquals("N", pushAgreeOnServer("user01"));

        // Passing "Y" as the third argument turns push consent on, stores "Y" and shows a toast
        // ending with today's date.
        page(() -> bridge.powerappLogin(id, name, "Y", null));
        assertEquals("Y", pref.getString("PREF_ALIM_VALUE", ""));
        // Same yyyy.MM.dd pattern and Korean locale as the toast, so the expected suffix matches
        // the app's text.
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("ON 상태로 변경됩니다.\n(슬라이드 메뉴에서 설정 가능)\nSample Shop (" + today + ")"));

        // The first argument arrives URL-encoded ("m%2Fmain_member.html"); the main URL becomes
        // BASE_URL plus the decoded path, so the host in the second argument does not reach the
        // result.
        page(() -> bridge.getRequestUrl("m%2Fmain_member.html", "http://127.0.0.1:18080/m/main.html"));
        assertEquals(AppConfig.BASE_URL + "m/main_member.html", SessionManager.getInstance().getMainUrl());

        // With the DELIVERY load state, a logged-in answer ("Y") opens DeliveryActivity and the
        // state drops back to NONE.
        SessionManager.getInstance().setLoadState(LoadState.DELIVERY);
        page(() -> bridge.checkPowerappLoginState("Y", "1"));
        assertEquals(DeliveryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoadState.NONE, SessionManager.getInstance().getState());

        // With pendingRefresh set, a logged-out answer shows the login notice, loads login.html
        // with an encoded return_url and ends the session.
        main.pendingRefresh = true;
        page(() -> bridge.checkPowerappLoginState("N", ""));
        assertEquals("알림 내용은 로그인 후 확인 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main.webView).getLastLoadedUrl().startsWith(AppConfig.BASE_URL + "m/login.html?return_url=http%3A%2F%2F"));
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // The USIM check answers asynchronously by evaluating return_powerapp_check_usim with a
        // quoted argument on the page.
        page(bridge::powerapp_check_usim);
        assertTrue(shadowOf(main.webView).getLastEvaluatedJavascript().startsWith("javascript:return_powerapp_check_usim('"));

        // processContent takes price, MSLOG value and address from the page, but the order number
        // from pendingOrderNum, which job 2 shows being filled by onPageFinished.
        main.pendingOrderNum = "20240001";
        page(() -> bridge.processContent("12,000", "mslog", "서울 강남구"));
        SharedPreferences order = main.getSharedPreferences("com.payment.client", Activity.MODE_PRIVATE);
        assertEquals("12,000", order.getString("price", null));
        assertEquals("20240001", order.getString("order_no", null));
        assertEquals("서울 강남구", order.getString("address", null));

        // Forced logged in so the no-argument logout has a visible effect; the "x" default tells a
        // cleared id ("") apart from a missing one.
        SessionManager.getInstance().setLoggedIn(true);
        page(bridge::powerappLogout);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertEquals("", pref.getString("PREF_USER_ID", "x"));
        // This logout form reloads BASE_URL plus the given path after a delay, so the main looper
        // clock is advanced 1100 ms before checking.
        page(() -> bridge.powerappLogout("Y", "m/main.html"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(AppConfig.BASE_URL + "m/main.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    /** Job 2: the shop's app URLs: login callback, join, product zoom, stores and app schemes; the order report. */
    @Test
    public void clientHandlesAppUrlsAndReportsOrder() throws Exception {
        MainActivity main = AppRun.behindCheck();
        WebView web = main.webView;
        // Cast to MainWebViewClient so the test can hand it raw URL strings the way the WebView
        // would.
        MainWebViewClient client = (MainWebViewClient) shadowOf(web).getWebViewClient();
        PrefStore pref = new PrefStore(main);
        // Consent "Y" so the consent request the login link triggers reports "Y", read back below.
        pref.putString("PREF_ALIM_VALUE", "Y");

        // user_name is EUC-KR encoded and then UTF-8 encoded again, while u_id and u_name are
        // encrypted with URL_LOGIN_KEY and URL-encoded so the ciphertext survives as query values;
        // the stored name must still come out as the plain name.
        String login = "powerapp://login?msecure_key=SK1&mkey=MK1&returnurl=m%2Fmypage.html&user_id=user02&user_name="
                + URLEncoder.encode(URLEncoder.encode("김영희", "EUC-KR"), "UTF-8") + "&u_id=" + URLEncoder.encode(CryptoUtil.encrypt("user02", URL_LOGIN_KEY), "UTF-8")
                + "&u_name=" + URLEncoder.encode(CryptoUtil.encrypt("김영희", URL_LOGIN_KEY), "UTF-8");
        // on a slow network the login comes back at once; the consent request follows in the background
        assertTrue(AppRun.returnsBeforeSlowRequest(() -> assertTrue(client.shouldOverrideUrlLoading(web, login))));
        assertEquals("user02", pref.getString("PREF_USER_ID", ""));
        assertEquals("김영희", pref.getString("PREF_USER_NAME", ""));
        // Waits for the background consent request to finish before the server is asked for the
        // member's consent.
        AppRun.tasksDone();
        assertEquals("Y", pushAgreeOnServer("user02"));
        // After 600 ms the page loads member.html with the link's keys, auto_login=Y and the
        // decoded returnurl.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(AppConfig.baseUrl + "m/member.html?type=login&msecure_key=SK1&mkey=MK1&auto_login=Y&returnurl=m/mypage.html",
                shadowOf(web).getLastLoadedUrl());
        // The login page load carries a "PowerApp" request header whose value is "PowerApp".
        assertEquals("PowerApp", shadowOf(web).getLastAdditionalHttpHeaders().get("PowerApp"));

        // The join link opens CommonWebView on the join page with isJoin set;
        // joinLinkFollowsShopSettings covers the other branches of this link.
        assertTrue(client.shouldOverrideUrlLoading(web, "powerapp://powerappReg"));
        Intent join = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), join.getComponent().getClassName());
        assertEquals(AppConfig.baseUrl + "m/powerapp_join.html", join.getStringExtra("mUrl"));
        assertTrue(join.getBooleanExtra("isJoin", false));

        // Non-web schemes are started as ACTION_VIEW-style intents whose data is the URL, and the
        // client returns true so the WebView never tries to load them.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.app"));
        assertEquals(Uri.parse("market://details?id=com.example.app"), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0212345678"));
        assertEquals(Uri.parse("tel:0212345678"), shadowOf(main).getNextStartedActivity().getData());
        // Only the store page of the ISP app resolves; with checkActivities(true) Robolectric
        // throws when an intent has no activity, so the ispmobile intent fails and the client
        // falls back to that store page.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")), store);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            assertTrue(client.shouldOverrideUrlLoading(web, "ispmobile://TID=1234"));
        } finally {
            // Switched off again in finally so later starts in this test are not checked for a
            // resolving activity.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertEquals(Uri.parse("market://details?id=kvp.jjy.MispAndroid320"), shadowOf(main).getNextStartedActivity().getData());
        // An ordinary shop page is not intercepted: false lets the WebView load it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, AppConfig.BASE_URL + "m/event.html"));

        // A one-time rkey stamped with the current time; onPageStarted counts pages under
        // pages_<rkey> and records last_url, and the rkey later ends up in the order preferences.
        pref.putString("PREF_ONETIME_RKEY_VALUE", "PK77"); // as an opened push leaves it
        pref.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtil.getDate("yyyy-MM-dd HH:mm:ss"));
        // With canReload set, starting login.html makes the client ask the page for
        // checkPowerappLoginState().
        main.canReload = true;
        client.onPageStarted(web, AppConfig.BASE_URL + "m/login.html", null);
        assertEquals("javascript:checkPowerappLoginState();", shadowOf(web).getLastEvaluatedJavascript());
        SharedPreferences tracking = main.getSharedPreferences("com.conversion.tracking", Activity.MODE_PRIVATE);
        assertEquals(AppConfig.BASE_URL + "m/login.html", tracking.getString("last_url", null));
        assertEquals(1, tracking.getInt("pages_PK77", 0));
        // The order number is taken from the ordernum query value, then getDeliveryInfo() is
        // evaluated and its callback result is awaited.
        client.onPageFinished(web, AppConfig.BASE_URL + "m/order_complete.html?ordernum=20240002");
        assertEquals("20240002", main.pendingOrderNum);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().endsWith("getDeliveryInfo();"));
        // The callback value is a JSON string with its quotes; it is pasted unchanged into the
        // processContent call, quotes included, as the next assert shows.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"부산 해운대구\"");
        assertEquals("javascript:window.android.processContent(document.getElementById('mk_totalprice').innerHTML,MSLOG_var,\"부산 해운대구\");",
                shadowOf(web).getLastEvaluatedJavascript());
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("android");
        // Plays the page's answer to that call; the order record then joins the saved order
        // number, the price and the rkey set above.
        page(() -> bridge.processContent("30,000", "mslog", "부산 해운대구"));
        SharedPreferences order = main.getSharedPreferences("com.payment.client", Activity.MODE_PRIVATE);
        assertEquals("20240002", order.getString("order_no", null));
        assertEquals("30,000", order.getString("price", null));
        assertEquals("PK77", order.getString("rkey", null));
    }

    /** Job 3: JS alert/confirm as native dialogs, window.open/close with the popup WebView, the file chooser. */
    @Test
    public void chromeClientShowsDialogsPopupsAndChooser() throws Exception {
        MainActivity main = AppRun.behindCheck();
        WebView web = main.webView;
        ChromeClient chrome = (ChromeClient) shadowOf(web).getWebChromeClient();

        // Each slot stays null until its JsResult reports back through the receiver lambda.
        Boolean[] answers = new Boolean[2];
        JsResult alert = new JsResult(r -> answers[0] = r.getResult());
        assertTrue(chrome.onJsAlert(web, AppConfig.BASE_URL, "품절된 상품입니다.", alert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("품절된 상품입니다.", shadowOf(dialog).getMessage().toString());
        // The positive button confirms the alert; idling runs the work the click posted before the
        // result is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(Boolean.TRUE, answers[0]);
        JsResult confirm = new JsResult(r -> answers[1] = r.getResult());
        assertTrue(chrome.onJsConfirm(web, AppConfig.BASE_URL, "삭제하시겠습니까?", confirm));
        // The negative button cancels the confirm: the shadow records the cancel and the receiver
        // slot stays null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
        assertNull(answers[1]);

        // The transport travels in a Message aimed at the main looper, as WebView sends it;
        // onCreateWindow fills it with the new popup WebView, and idling lets the posted work run.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 1, transport)));
        AppRun.idle();
        WebView popup = main.popupWebView;
        assertTrue(main.popupOpen);
        assertSame(popup, transport.getWebView());
        // The popup is added to the activity's container layout and gets its own bridge and
        // ChildWebViewClient.
        assertSame(main.findViewById(R.id.fl_activity_main_container), popup.getParent());
        assertTrue(shadowOf(popup).getJavascriptInterface("Android") instanceof JsBridge);
        assertTrue(shadowOf(popup).getWebViewClient() instanceof ChildWebViewClient);
        JsBridge popupBridge = (JsBridge) shadowOf(popup).getJavascriptInterface("Android");
        // closeWindow on the popup's bridge evaluates window.close() in the popup; the test then
        // calls onCloseWindow as the WebView would, which removes the popup, clears the field and
        // resets the flag.
        page(popupBridge::closeWindow);
        assertEquals("javascript:window.close();", shadowOf(popup).getLastEvaluatedJavascript());
        chrome.onCloseWindow(popup);
        assertFalse(main.popupOpen);
        assertNull(main.popupWebView);
        assertNull(popup.getParent());

        // The single-URI openFileChooser path starts the picker with request code 10001 and hands
        // the result's data URI to the callback.
        Uri[] chosen = new Uri[1];
        chrome.openFileChooser((ValueCallback<Uri>) uri -> chosen[0] = uri, "image/*", "");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10001, request.requestCode);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertEquals(Uri.parse("content://media/external/images/1"), chosen[0]);

        Uri[][] chosenMany = new Uri[1][];
        // The array path uses request code 10004 and delivers the result URI as the first element.
        assertTrue(chrome.onShowFileChooser(web, uris -> chosenMany[0] = uris, new Params()));
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10004, request.requestCode);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/2")));
        assertEquals(Uri.parse("content://media/external/images/2"), chosenMany[0][0]);
    }

    /** Job 4: the exit popup answers "end", the other web screens open with their extras and load their page. */
    @Test
    public void webScreensOpenWithTheirExtras() throws Exception {
        MainActivity main = AppRun.behindCheck();
        // With the exit popup on, two back presses end in a PopupActivity started for result.
        AppConfig.settings.put(AppConfig.EXIT_POPUP, "Y");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity.IntentForResult exitRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PopupActivity.class.getName(), exitRequest.intent.getComponent().getClassName());
        // The popup screen is built from the same intent and loads the URL held under
        // KEY_POPUP_IMAGE; its chrome client also answers alerts with native dialogs.
        PopupActivity exit = Robolectric.buildActivity(PopupActivity.class, exitRequest.intent).setup().get();
        assertEquals(AppConfig.values.get(AppConfig.KEY_POPUP_IMAGE), shadowOf(exit.webView).getLastLoadedUrl());
        Boolean[] answer = new Boolean[1];
        shadowOf(exit.webView).getWebChromeClient().onJsAlert(exit.webView, "", "이벤트 종료", new JsResult(r -> answer[0] = r.getResult()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(Boolean.TRUE, answer[0]);
        // The "종료" button finishes the popup with end=Y; feeding that result to MainActivity
        // finishes it too.
        findButton(exit.getWindow().getDecorView(), "종료").performClick();
        assertTrue(exit.isFinishing());
        assertEquals("Y", shadowOf(exit).getResultIntent().getStringExtra("end"));
        shadowOf(main).receiveResult(exitRequest.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertTrue(main.isFinishing());

        MainWebViewClient client = (MainWebViewClient) shadowOf(main.webView).getWebViewClient();
        String product = AppConfig.BASE_URL + "m/product_detail.html?branduid=1001";
        // A product detail link is intercepted and opens CommonWebView, which loads the same URL
        // and shows the "확대보기" title.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, product));
        CommonWebView zoom = Robolectric.buildActivity(CommonWebView.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(product, shadowOf(zoom.webView).getLastLoadedUrl());
        assertNotNull(findText(zoom.getWindow().getDecorView(), "확대보기"));

        // Built without extras, DeliveryActivity loads the order list under AppConfig.siteUrl.
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        assertEquals(AppConfig.siteUrl + "m/mypage.html?mypage_type=myorder", shadowOf(delivery.webView).getLastLoadedUrl());

        // BlankActivity loads call_url and, once the page finishes, injects return_url as a
        // JSON-quoted JavaScript string literal.
        Intent blankIntent = new Intent(main, BlankActivity.class).putExtra("call_url", AppConfig.shopUrl + "/m/baro.html")
                .putExtra("return_url", AppConfig.BASE_URL + "m/");
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, blankIntent).setup().get();
        assertEquals(AppConfig.shopUrl + "/m/baro.html", shadowOf(blank.webView).getLastLoadedUrl());
        shadowOf(blank.webView).getWebViewClient().onPageFinished(blank.webView, AppConfig.shopUrl + "/m/baro.html");
        assertTrue(shadowOf(blank.webView).getLastEvaluatedJavascript().contains("window.return_url = " + JSONObject.quote(AppConfig.BASE_URL + "m/")));
    }

    /** Job 5: without network a link opens the error screen (400); its tap closes it and the link is loaded again. */
    @Test
    public void noNetworkShowsErrorScreenAndRetries() throws Exception {
        MainActivity main = AppRun.behindCheck();
        MainWebViewClient client = (MainWebViewClient) shadowOf(main.webView).getWebViewClient();
        // The current network is kept for restoring; a null active network makes the app see no
        // connection.
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        String link = AppConfig.BASE_URL + "m/event.html";

        // The link is not intercepted, yet the error screen is started for result with request
        // code 400 and the flag is set.
        assertFalse(client.shouldOverrideUrlLoading(main.webView, link));
        assertTrue(main.networkErrorShown);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(400, request.requestCode);
        NetworkErrorActivity error = Robolectric.buildActivity(NetworkErrorActivity.class, request.intent).setup().get();
        findButton(error.getWindow().getDecorView(), "다시 시도").performClick();
        assertTrue(error.isFinishing());

        // The network comes back before the result arrives, using a connected Wi-Fi info when none
        // existed at the start; the returned result then reloads the link and clears the flag.
        shadowOf(cm).setActiveNetworkInfo(network != null ? network
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(link, shadowOf(main.webView).getLastLoadedUrl());
        assertFalse(main.networkErrorShown);
    }

    /** Job 6: barotalkUpload -> picker (10002) -> the image (a sideways photo, turned) posted to the shop -> return_app_path on the page. */
    @Test
    public void pickedImageIsUploadedAndHandedToThePage() throws Exception {
        MainActivity main = AppRun.behindCheck();
        JsBridge bridge = (JsBridge) shadowOf(main.webView).getJavascriptInterface("android");
        // The upload URL is passed EUC-KR encoded, as the bridge receives it from the page.
        String host = URLEncoder.encode(AppConfig.BASE_URL + "list/API/powerapp_upload.html", "EUC-KR");
        // The upload request starts the gallery picker (ACTION_PICK) with request code 10002.
        page(() -> bridge.barotalkUpload(host, "review_img", "write", "AUTH1", "7", "1"));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10002, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Orientation 90 makes the app read the photo as sideways and turn it before posting; the
        // content URI's path is the photo's absolute path under the test.gallery authority.
        Gallery.photo = jpeg("photo1.jpg");
        Gallery.orientation = 90;
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // a gallery whose content address is the photo's file path
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery" + Gallery.photo)));

        // The upload runs in the background, so the test polls until the page gets
        // return_app_path.
        waitFor(() -> String.valueOf(shadowOf(main.webView).getLastEvaluatedJavascript()).startsWith("javascript:return_app_path("));
        // The call's arguments are wrapped into a JSON array by cutting the prefix and every ")",
        // which relies on them being quoted strings with no ")".
        JSONObject args = new JSONObject("{\"a\":[" + shadowOf(main.webView).getLastEvaluatedJavascript()
                .substring("javascript:return_app_path(".length()).replace(")", "") + "]}");
        assertEquals("review_img", args.getJSONArray("a").getString(0));
        String stored = args.getJSONArray("a").getString(1);
        assertTrue(stored, stored.startsWith(AppConfig.BASE_URL + "upload/") && stored.endsWith("photo1.jpg"));
        // The stored copy must download and begin with 0xFF 0xD8, the JPEG start-of-image marker.
        byte[] kept = get(stored);
        assertEquals(0xFF, kept[0] & 0xff);
        assertEquals(0xD8, kept[1] & 0xff);
        // The upload must leave the original file on storage.
        assertTrue("the member's photo stays", Gallery.photo.exists());
    }

    /** Job 7: a long press on an image saves it from the shop into Download/<time>.jpeg and has it scanned. */
    @Test
    public void longPressOnImageSavesIt() throws Exception {
        MainActivity main = AppRun.behindCheck();
        // Clears the record of scanned paths so the count below starts from zero.
        ShadowMediaScannerConnection.reset();
        String image = AppConfig.BASE_URL + "shopimages/sjh446/product_1001.jpg";
        // An IMAGE_TYPE hit test with the image URL makes the long press a save; true means the
        // press was consumed.
        shadowOf(main.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        assertTrue(shadowOf(main.webView).getOnLongClickListener().onLongClick(main.webView));

        // The save runs off the main thread; waitFor polls until the scanner has been given a
        // path.
        waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // The file is named after the time as eight digits, underscore, six digits, with a .jpeg
        // extension under Download.
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/Download/\\d{8}_\\d{6}\\.jpeg"));
        assertTrue(java.util.Arrays.equals(get(image), Files.readAllBytes(new File(path).toPath())));
        assertEquals("이미지 저장이 완료되었습니다.", ShadowToast.getTextOfLatestToast());

        // Only the toasts are reset, so the count of one scanned path shows the failed save added
        // none.
        ShadowToast.reset();   // an image the shop no longer has (404): failure told, nothing scanned
        shadowOf(main.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, AppConfig.BASE_URL + "shopimages/gone"));
        shadowOf(main.webView).getOnLongClickListener().onLongClick(main.webView);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("이미지 저장에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    // ---- the rules and error paths these jobs rest on ----

    /** The join link follows the shop's join settings: closed join -> notice; no app join set -> the web join page. */
    @Test
    public void joinLinkFollowsShopSettings() throws Exception {
        MainActivity main = AppRun.behindCheck();
        MainWebViewClient client = (MainWebViewClient) shadowOf(main.webView).getWebViewClient();
        // Join closed: the link answers with a notice dialog that the positive button dismisses.
        AppConfig.settings.put(AppConfig.KEY_IS_JOIN, "false");
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "powerapp://powerappReg"));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("모바일에서 회원가입이 불가능합니다.\n고객센터로 문의해 주세요.", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertFalse(notice.isShowing());

        // Join open but no KEY_JOIN_MODE: the main WebView loads join_contract.html instead of
        // starting CommonWebView.
        AppConfig.settings.put(AppConfig.KEY_IS_JOIN, "true");
        AppConfig.settings.remove(AppConfig.KEY_JOIN_MODE);
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "powerapp://powerappReg"));
        assertEquals(AppConfig.baseUrl + "m/join_contract.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    /** powerapp://modify: the changed member id and name are stored; the page returns. */
    @Test
    public void profileUpdateStoresMemberAndReturns() throws Exception {
        MainActivity main = AppRun.behindCheck();
        MainWebViewClient client = (MainWebViewClient) shadowOf(main.webView).getWebViewClient();
        PrefStore pref = new PrefStore(main);
        // An existing member whose id the modify link replaces with the decrypted u_id.
        pref.putString("PREF_USER_ID", "user01");
        pref.putString("PREF_ALIM_VALUE", "N");
        String modify = "powerapp://modify?returnurl=m%2Fmypage.html&user_name=" + URLEncoder.encode(URLEncoder.encode("홍길순", "EUC-KR"), "UTF-8")
                + "&u_id=" + URLEncoder.encode(CryptoUtil.encrypt("user09", URL_LOGIN_KEY), "UTF-8")
                + "&u_name=" + URLEncoder.encode(CryptoUtil.encrypt("홍길순", URL_LOGIN_KEY), "UTF-8");
        assertTrue(client.shouldOverrideUrlLoading(main.webView, modify));
        assertEquals("user09", pref.getString("PREF_USER_ID", ""));
        assertEquals("홍길순", pref.getString("PREF_USER_NAME", ""));
        assertEquals(AppConfig.baseUrl + "m/mypage.html", shadowOf(main.webView).getLastLoadedUrl());
        // a name change only (no u_id): the member stays
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "powerapp://modify?returnurl=m%2Fmypage.html&user_name=" + URLEncoder.encode("Gil", "UTF-8")));
        assertEquals("user09", pref.getString("PREF_USER_ID", ""));
        assertEquals("Gil", pref.getString("PREF_USER_NAME", ""));
    }

    /** A login link without the encrypted u_id / u_name stores the member its user_id names. */
    @Test
    public void loginLinkWithoutEncryptedIdStoresItsMember() throws Exception {
        MainActivity main = AppRun.behindCheck();
        MainWebViewClient client = (MainWebViewClient) shadowOf(main.webView).getWebViewClient();
        // No u_id, u_name or user_name: the stored id comes straight from user_id.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "powerapp://login?msecure_key=SK3&mkey=MK3&returnurl=m%2Fmypage.html&user_id=user03"));
        assertEquals("user03", new PrefStore(main).getString("PREF_USER_ID", ""));
    }

    /** Still offline when the error screen closes: it opens again and the link waits. */
    @Test
    public void stillOfflineReopensErrorScreen() throws Exception {
        MainActivity main = AppRun.behindCheck();
        MainWebViewClient client = (MainWebViewClient) shadowOf(main.webView).getWebViewClient();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The finally restores the network read at the start even when an assert fails.
        try {
            String link = AppConfig.BASE_URL + "m/basket.html";
            client.shouldOverrideUrlLoading(main.webView, link);
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            // A result that arrives while still offline reopens the error screen with code 400 and
            // keeps the link in pendingUrl.
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(400, again.requestCode);
            assertEquals(NetworkErrorActivity.class.getName(), again.intent.getComponent().getClassName());
            assertTrue(main.networkErrorShown);
            assertEquals(link, main.pendingUrl);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    /** An upload the shop does not answer ends the BaroTalk upload: the page hears back and the state is reset. */
    @Test
    public void unansweredUploadIsReportedToThePage() throws Exception {
        MainActivity main = AppRun.behindCheck();
        JsBridge bridge = (JsBridge) shadowOf(main.webView).getJavascriptInterface("android");
        // An endpoint the shop does not answer as an upload, so the upload ends without a stored
        // path.
        String host = URLEncoder.encode(AppConfig.BASE_URL + "list/API/no_upload_here.html", "EUC-KR");
        page(() -> bridge.barotalkUpload(host, "review_img", "write", "AUTH1", "7", "1"));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Gallery.photo = jpeg("photo2.jpg");
        Gallery.orientation = 0;
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // Gallery ignores the URI and always serves the current photo, so any path under
        // test.gallery works.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/2")));

        // The state returning to NONE marks the end; the page hears an empty
        // barotalkCallBackMessage through loadUrl and the uploader's file list is emptied.
        waitFor(() -> main.uploadState == UploadState.NONE);
        assertEquals("javascript:barotalkCallBackMessage(\"\");", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(main.imageUploader.getFileList().isEmpty());
    }

    // ---- the page's side ----

    /** Calls the bridge on another thread, as the WebView's JavaBridge thread does, then runs what it posted. */
    private static void page(Runnable call) throws Exception {
        // The array carries a throwable out of the lambda, since the thread cannot throw into the
        // test.
        Throwable[] failure = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        bridgeThread.start();
        // Waits at most 10 s; a call still running then leaves failure null and the test goes on.
        bridgeThread.join(10000);
        if (failure[0] != null) {
            throw new AssertionError("bridge call failed", failure[0]);
        }
        // Runs what the bridge posted to the main looper, where its UI work is done.
        AppRun.idle();
    }

    /** A photo as the camera would leave it, on the phone's storage. */
    private static File jpeg(String name) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), name);
        // A 64×48 bitmap of one colour, compressed to JPEG at quality 90; an existing file of that
        // name is overwritten.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of a 50 ms sleep and an idle, about 5 s; the final assert fails when
        // the condition never came true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppRun.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The member's push consent as the shop answers it (update_user_info). */
    private static String pushAgreeOnServer(String userId) throws Exception {
        // POSTs admin_id, type update_user_info and the id Base64-encoded from UTF-8 without line
        // breaks, then returns push_agree; JSONObject throws when that field is missing.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        params.add(new BasicNameValuePair("type", "update_user_info"));
        params.add(new BasicNameValuePair("user_id", android.util.Base64.encodeToString(userId.getBytes("UTF-8"), android.util.Base64.NO_WRAP)));
        return new JSONObject(new HttpClient().request(AppConfig.serverUrl + "list/API/powerapp_join.html", HttpClient.METHOD_POST, params)).getString("push_agree");
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Any status but 200 fails here, before the body is read.
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[8192];
            // Reads 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Button findButton(View view, String text) {
        View found = findText(view, text);
        // A missing view (null) also fails this check.
        assertTrue(found instanceof Button);
        return (Button) found;
    }

    private static View findText(View view, String text) {
        // contentEquals compares characters, so styled text matches a plain string too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page's &lt;input type=file&gt; chooser parameters. */
    private static class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        /**
         * The intent the app can take from the params when it builds its chooser: image content
         * only.
         */
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }

    /** Stand-in for the gallery's media provider: one photo with its orientation and its file path in _data. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test sets them before Robolectric creates the provider; every test that
         * uses the provider sets both first.
         */
        static File photo;
        static int orientation;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One row whatever the URI, projection or selection: the orientation and the photo's
            // path in _data.
            MatrixCursor cursor = new MatrixCursor(new String[] {"orientation", "_data"});
            cursor.addRow(new Object[] {orientation, photo.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // A read-only descriptor to the same photo for any URI and mode.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are ignored: nothing is inserted, deleted or updated.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
