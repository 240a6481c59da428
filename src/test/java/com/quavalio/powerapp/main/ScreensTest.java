/*
 * Drives four screens under Robolectric the way the app reaches them: a stored push record's share
 * button into ShareActivity and its popup web view, the drawer's barcode button into ResizeBacode,
 * SearchActivity's checks and server lookup, and the restart broadcast into SmartActivity. Tests
 * that need the network start the local server through AppRun.server. They then alternate
 * Thread.sleep with AppRun.idle, so background work can finish and post its result to the main
 * looper. The private helpers play browser and input behaviour: visit loads a url and records it
 * in history, pressBack sends a key down/up pair, and withText searches a view tree depth first.
 */
package com.quavalio.powerapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.sjh446.db.DatabaseHelper;
import com.quavalio.powerapp.sjh446.smart.SmartActivity;
import java.net.URLEncoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Share, barcode, search and smart screens, each opened the way the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Push history's Facebook share -> ShareActivity; the page's window.open gives the popup the back key walks. */
    @Test
    public void shareOpensPopupAndBackKeyWalksItThenCloses() throws Exception {
        // Starts the server the app's requests go to before any screen is built.
        AppRun.server();
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app).open();
        // The expected share URL below ends in m/101, which matches the part of "101|a" before the
        // bar.
        db.insertRecord("세일 안내", "", "할인 소식", "101|a", "");
        db.close();
        PushHistoryActivity history = Robolectric.buildActivity(PushHistoryActivity.class,
                new Intent(app, PushHistoryActivity.class)).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_list);
        // The list fills asynchronously, so this polls up to 100 times, 50 ms apart (about 5 s),
        // until an adapter exists and has a row; getView(0) would fail on a null or empty adapter.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            Thread.sleep(50);
            AppRun.idle();
        }
        // Builds row 0 through the adapter with no recycled view, so the click reaches the
        // listener the adapter binds.
        View row = list.getAdapter().getView(0, null, list);
        withText(row, "페이스북").performClick();
        // The click only records the started intent; the ShareActivity is built from that intent
        // by hand below.
        Intent shareIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        String url = shareIntent.getStringExtra("url");
        assertEquals("https://www.facebook.com/sharer.php?u=http%3A%2F%2F127.0.0.1%3A18080%2Fm%2F101", url);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        // ShareActivity does not load the share url directly but through a javascript: window.open
        // call, which is why a popup window comes into play in the next steps.
        assertEquals("javascript:window.open('" + url + "')", shadowOf(share.webView).getLastLoadedUrl());
        // What the page's window.open makes the browser do: ask the chrome client for a window, then load the url in it.
        Handler engine = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The chrome client places its new WebView in the transport; the handler reads it
                // back and loads the share url there, as the browser would for the opened window.
                visit(((WebView.WebViewTransport) msg.obj).getWebView(), url);
            }
        };
        // The transport is created from share.webView because WebViewTransport is an inner class
        // of WebView.
        Message open = engine.obtainMessage(0, share.webView.new WebViewTransport());
        // Arguments are not-a-dialog and user-gesture; true means the client supplied a window.
        // The message it sends is only handled once the main looper is idled on the next line.
        assertTrue(shadowOf(share.webView).getWebChromeClient().onCreateWindow(share.webView, false, true, open));
        AppRun.idle();
        WebView popup = share.backWebView;
        assertNotNull(popup);
        // The popup is added to the same container as the main web view, so it is shown in place
        // of the share page rather than in a new screen.
        assertSame(share.webView.getParent(), popup.getParent());
        assertEquals(url, shadowOf(popup).getLastLoadedUrl());

        // This second entry gives the popup history: the first back press is spent on one goBack
        // and keeps the screen open, and the second back press finishes it.
        visit(popup, "https://www.facebook.com/login.php");
        pressBack(share);
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        assertFalse(share.isFinishing());
        pressBack(share);
        assertTrue(share.isFinishing());
    }

    /** A share page that never opened its window: the back key closes the screen. */
    @Test
    public void shareBackWithoutPopupCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("url", "https://www.twitter.com/share?text=a&url=b");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // No window.open ever reached the chrome client, so there is no popup for the back key to
        // walk and it finishes at once.
        assertNull(share.backWebView);
        pressBack(share);
        assertTrue(share.isFinishing());
    }

    /** The drawer's barcode of a logged-in member -> ResizeBacode in landscape with the bitmap and the member id. */
    @Test
    public void barcodeOpensLargeBarcodeWithMemberId() throws Exception {
        MainActivity main = AppRun.behindCheck();
        // The shop's login page hands the member to the app, then reports the login state through the bridge.
        String uId = URLEncoder.encode(CryptoUtil.encrypt("user01", "DECRYPT_KEY_PLACEHOLDER"), "UTF-8");
        String uName = URLEncoder.encode(CryptoUtil.encrypt("홍길동", "DECRYPT_KEY_PLACEHOLDER"), "UTF-8");
        shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView,
                "powerapp://login?u_id=" + uId + "&u_name=" + uName + "&user_name=hong&user_id=user01&returnurl=m%2F");
        ((JsBridge) shadowOf(main.webView).getJavascriptInterface("android")).checkPowerappLoginState("Y", "k");
        // Runs work posted by the login and the bridge call before the barcode button is clicked.
        AppRun.idle();
        main.findViewById(R.id.bacode_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResizeBacode.class.getName(), intent.getComponent().getClassName());
        // The barcode bitmap travels in the intent as a Parcelable extra.
        Bitmap sent = intent.getParcelableExtra("bitmap");
        assertNotNull(sent);

        ResizeBacode screen = Robolectric.buildActivity(ResizeBacode.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals("user01", ((TextView) screen.findViewById(R.id.bacode_txt)).getText().toString());
        // Checked by identity: the large image view must show the very Bitmap object the intent
        // carried.
        assertSame(sent, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.bacode_large)).getDrawable()).getBitmap());
    }

    /** SearchActivity refuses an empty field with its toast; name and e-mail of a member get the stand-in's answer. */
    @Test
    public void searchRefusesEmptyFieldAndShowsServerAnswer() throws Exception {
        AppRun.server();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView state = (TextView) search.findViewById(R.id.search_state);
        // E-mail filled and name empty: the name check fires first.
        search.emailEdit.setText("hong@example.com");
        search.findViewById(R.id.btn_ok).performClick();
        assertEquals("이름을 입력하세요", ShadowToast.getTextOfLatestToast());
        search.nameEdit.setText("홍길동");
        search.emailEdit.setText("");
        search.findViewById(R.id.btn_ok).performClick();
        assertEquals("이메일 주소를 입력하세요", ShadowToast.getTextOfLatestToast());
        // Both refusals left the state line untouched.
        assertEquals("", state.getText().toString());

        search.emailEdit.setText("hong@example.com");
        search.findViewById(R.id.btn_ok).performClick();
        // While the lookup runs, the state shows its in-progress text; this polls up to about 5 s
        // for the answer to replace it.
        for (int i = 0; i < 100 && state.getText().toString().equals("조회 중입니다..."); i++) {
            Thread.sleep(50);
            AppRun.idle();
        }
        // The server answers this name and e-mail pair with member id user01.
        assertEquals("회원 아이디: user01", state.getText().toString());
    }

    /** ACTION.RESTART.Smart opens SmartActivity only while the screen is off; its tap opens the app. */
    @Test
    public void smartRestartOpensSmartActivityOnlyWithScreenOff() {
        Application app = RuntimeEnvironment.getApplication();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Interactive means the screen is on; in that state the broadcast must start nothing.
        shadowOf(pm).setIsInteractive(true);
        app.sendBroadcast(new Intent("ACTION.RESTART.Smart"));
        AppRun.idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(pm).setIsInteractive(false);
        app.sendBroadcast(new Intent("ACTION.RESTART.Smart"));
        AppRun.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from the application context, outside any activity, so the
        // intent needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SmartActivity smart = Robolectric.buildActivity(SmartActivity.class, started).setup().get();
        ((android.view.ViewGroup) smart.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(smart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(smart.isFinishing());
    }

    /** A page load as the browser completes it: the url is loaded and enters the back history. */
    private static void visit(WebView webView, String url) {
        // A shadow WebView records loadUrl but adds no history entry, so the entry is pushed by
        // hand; without it goBack would have nowhere to go.
        webView.loadUrl(url);
        shadowOf(webView).pushEntryToHistory(url);
    }

    /**
     * Sends both halves of one back press with the same timestamps, so the screen sees a complete
     * key press.
     */
    private static void pressBack(android.app.Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /**
     * Depth-first search for the first TextView (buttons included, as they extend it) whose text
     * equals text exactly. It returns null when none matches, so the caller's performClick would
     * then throw.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
