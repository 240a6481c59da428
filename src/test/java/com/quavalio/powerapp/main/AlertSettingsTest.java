/*
 * Drives MainActivity under Robolectric against the stub server and checks what the drawer's
 * settings write to PrefStore and to the server. The helpers log in through the web view client,
 * set and read consent with direct HTTP posts, count successful token answers in the log, and
 * advance main-thread time in 16 ms frames so animations run. Work that AsyncTasks send is awaited
 * by polling with bounded sleeps, while AppRun.returnsBeforeSlowRequest checks that taps never
 * block on the serial executor. Every test starts from the intro launch behind the service-period
 * check.
 */
package com.quavalio.powerapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.util.Base64;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Push on/off, do-not-disturb, notification style and member figures in MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {

    /** Logs a member in the way the shop page does: powerapp://login through MainWebViewClient. */
    private static void login(MainActivity main, String userId, String name) throws Exception {
        // The member goes in four forms: id and name encrypted and URL-encoded in u_id and u_name,
        // the name EUC-KR URL-encoded in user_name, and the plain id in user_id.
        String url = "powerapp://login?msecure_key=k&mkey=m&returnurl=" + AppConfig.shopUrl
                + "&u_id=" + URLEncoder.encode(CryptoUtil.encrypt(userId, "DECRYPT_KEY_PLACEHOLDER"), "UTF-8")
                + "&u_name=" + URLEncoder.encode(CryptoUtil.encrypt(name, "DECRYPT_KEY_PLACEHOLDER"), "UTF-8")
                + "&user_name=" + URLEncoder.encode(name, "EUC-KR") + "&user_id=" + userId;
        assertTrue(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, url));
        AppRun.idle();
    }

    /** Sets the member's consent at the stand-in as AlimSettingTask does (set_push_agree). */
    private static void setConsentAtServer(String userId, String agree) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        params.add(new BasicNameValuePair("type", "set_push_agree"));
        // Base64 with DEFAULT flags ends the encoded id with a newline.
        params.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.DEFAULT)));
        params.add(new BasicNameValuePair("push_agree", agree));
        // Fails the test unless the server's JSON reply has result true.
        assertTrue(new JSONObject(new HttpClient().request(AppConfig.serverUrl + "list/API/powerapp_info.html", HttpClient.METHOD_POST, params)).getBoolean("result"));
    }

    /** The member's push consent as the stand-in answers it to update_user_info. */
    private static String consentAtServer(String userId) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
        params.add(new BasicNameValuePair("type", "update_user_info"));
        params.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.DEFAULT)));
        // This posts to shopUrl's powerapp_join page, while setConsentAtServer posts to serverUrl;
        // getString throws if the reply has no push_agree.
        return new JSONObject(new HttpClient().request(AppConfig.shopUrl + "list/API/powerapp_join.html", HttpClient.METHOD_POST, params))
                .getString("push_agree");
    }

    /** Answers the push vendor's stand-in gave TokenUpdateTask so far (the task only logs them). */
    private static int tokenAnswers() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PowerApp")) {
            // Only successful replies count; a reply with result false, or a request that failed,
            // leaves the count unchanged, so awaitTokenAnswer keeps waiting.
            if (item.msg.startsWith("response : {") && item.msg.contains("\"result\":true")) count++;
        }
        return count;
    }

    /** Waits (bounded) until the stand-in has answered one more TokenUpdateTask than before. */
    private static void awaitTokenAnswer(int before) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s; each round also idles the main looper so the
        // work a task posts back gets run.
        for (int i = 0; i < 100 && tokenAnswers() == before; i++) {
            Thread.sleep(50);
            AppRun.idle();
        }
        // Exact equality: two new answers fail here just as no answer does.
        assertEquals(before + 1, tokenAnswers());
    }

    /** Runs main-thread time forward frame by frame, drawing the window so animations (intro, drawer) proceed. */
    private static void frames(MainActivity main, int count) {
        View decor = main.getWindow().getDecorView();
        for (int i = 0; i < count; i++) {
            // 16 ms is about one 60 Hz frame, so 250 frames advance 4 s and 40 frames 640 ms.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // Drawing the decor view onto a bare Canvas runs the draw pass, which animations
            // driven by drawing need in order to advance.
            decor.draw(new Canvas());
        }
    }

    /** MainActivity behind the check with its intro played (IntroAnimRunnable registers DrawerStateListener). */
    private static MainActivity afterIntro() throws Exception {
        MainActivity main = AppRun.behindCheck();
        // 250 frames of 16 ms give the intro 4 s of main-thread time.
        frames(main, 250);
        return main;
    }

    /** Touches a time field and answers the 24-hour picker it opens. */
    private static void pickTime(MainActivity main, int field, int hour, int minute) {
        // Only an ACTION_UP at (0, 0) is sent; the field opens its picker on that event alone.
        main.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppRun.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Checked because the fields are expected to show 24-hour times, such as 22:30.
        assertTrue(shadowOf(picker).getIs24HourView());
        // updateTime sets the picker's value, and the positive button then hands it to the field's
        // listener.
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    @Test
    public void pushToggleOnAndOffReachesStandIn() throws Exception {
        MainActivity main = AppRun.behindCheck();
        login(main, "user03", "이순신");
        setConsentAtServer("user03", "N");
        PrefStore pref = new PrefStore(main);
        // Push starts off on the phone.
        assertEquals("N", main.alimValue);
        // One token update is already under way before any toggle; waiting for it first makes each
        // later toggle add exactly one answer.
        awaitTokenAnswer(0);
        // on a slow network the toggle answers at once; the consent is sent in the background
        assertTrue(AppRun.returnsBeforeSlowRequest(() -> main.findViewById(R.id.btn_alim).performClick()));
        AppRun.idle();
        awaitTokenAnswer(1);
        assertEquals("Y", pref.getString("PREF_ALIM_VALUE", ""));
        // The toast must end with a newline, the shop name from the settings and today's date in
        // yyyy.MM.dd form, in brackets.
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("\nSample Shop (" + today + ")"));
        assertEquals("Y", consentAtServer("user03"));

        // Turning push off asks for confirmation first; the negative button cancels, so neither
        // the phone nor the server changes.
        main.findViewById(R.id.btn_alim).performClick();
        AppRun.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals("Y", pref.getString("PREF_ALIM_VALUE", ""));
        assertEquals("Y", consentAtServer("user03"));

        main.findViewById(R.id.btn_alim).performClick();
        AppRun.idle();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // confirm is reassigned above, so the lambda needs this effectively final copy.
        AlertDialog off = confirm;   // on a slow network turning push off answers at once too
        assertTrue(AppRun.returnsBeforeSlowRequest(() -> off.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        AppRun.idle();
        assertEquals("N", pref.getString("PREF_ALIM_VALUE", ""));
        // The off switch also sends a token update, making it the third answer.
        awaitTokenAnswer(2);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\nSample Shop (" + today + ")"));
        assertEquals("N", consentAtServer("user03"));
    }

    @Test
    public void doNotDisturbWindowIsStoredWhenDrawerCloses() throws Exception {
        MainActivity main = afterIntro();
        PrefStore pref = new PrefStore(main);
        // 5 is Gravity.RIGHT, the side the drawer is on.
        main.drawerLayout.openDrawer(5);
        // 40 frames, 640 ms, let the drawer finish sliding in before its buttons are used.
        frames(main, 40);
        main.findViewById(R.id.btn_alim_manager_setting).performClick();
        // The do-not-disturb switch is stored at once, unlike the times.
        assertEquals("Y", pref.getString("PREF_MANAGER_VALUE", ""));
        pickTime(main, R.id.start_edit, 7, 5);
        pickTime(main, R.id.end_edit, 22, 30);
        assertEquals("07:05", ((EditText) main.findViewById(R.id.start_edit)).getText().toString());
        assertEquals("22:30", ((EditText) main.findViewById(R.id.end_edit)).getText().toString());
        // The picked times show in the fields zero-padded, but nothing is stored until the drawer
        // closes.
        assertEquals("", pref.getString("PREF_MANAGER_START_VALUE", ""));
        main.findViewById(R.id.ly_close).performClick();
        frames(main, 40);
        assertTrue(!main.drawerLayout.isDrawerOpen(5));
        // Closing the drawer is what writes both times.
        assertEquals("07:05", pref.getString("PREF_MANAGER_START_VALUE", ""));
        assertEquals("22:30", pref.getString("PREF_MANAGER_END_VALUE", ""));
        main.findViewById(R.id.btn_alim_manager_setting).performClick();
        // A second tap switches do-not-disturb back to N.
        assertEquals("N", pref.getString("PREF_MANAGER_VALUE", ""));
    }

    @Test
    public void notificationStyleCheckboxesAreStored() throws Exception {
        // Written through the application context before the activity exists, so the activity
        // reads sound as off when it is created.
        new PrefStore(RuntimeEnvironment.getApplication()).putBoolean("PREF_SOUND_VALUE", false);
        MainActivity main = AppRun.behindCheck();
        PrefStore pref = new PrefStore(main);
        assertTrue(!((CheckBox) main.findViewById(R.id.select_sound)).isChecked());
        // Turning sound on first leaves all four boxes checked before the loop.
        main.findViewById(R.id.select_sound).performClick();
        String[] keys = { "PREF_LED_VALUE", "PREF_VIBRATION_VALUE", "PREF_SOUND_VALUE", "PREF_SCREEN_VALUE" };
        int[] ids = { R.id.select_led, R.id.select_vibration, R.id.select_sound, R.id.select_screen };
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = (CheckBox) main.findViewById(ids[i]);
            assertTrue(box.isChecked());
            box.performClick();
            // The default here is true, so reading false proves the click wrote the key.
            assertEquals(keys[i], false, pref.getBoolean(keys[i], true));
        }
        main.findViewById(R.id.select_led).performClick();
        // The default here is false, so true proves that clicking a box again stores its checked
        // state.
        assertEquals(true, pref.getBoolean("PREF_LED_VALUE", false));
    }

    @Test
    public void memberFiguresShowInDrawerHeader() throws Exception {
        MainActivity main = afterIntro();
        login(main, "user03", "이순신");
        // the stand-in holds consent "Y" while this phone has push off: the fetch must send the phone's "N"
        setConsentAtServer("user03", "Y");
        // while the drawer slides open it asks the page for the login state, and the page answers through the bridge
        main.drawerLayout.openDrawer(5);
        // At most 20 frames; menuLoaded is set while the drawer slides open.
        for (int i = 0; i < 20 && !main.menuLoaded; i++) {
            frames(main, 1);
        }
        assertTrue(main.menuLoaded);
        ((JsBridge) shadowOf(main.webView).getJavascriptInterface("android")).checkPowerappLoginState("Y", "LOGINKEY");
        TextView coupon = (TextView) main.findViewById(R.id.user_coupon_text);
        // on a slow network the figures show without waiting for the consent sync
        assertTrue(AppRun.returnsBeforeSlowRequest(() -> {
            // Up to 5 s; the figures are in once the coupon count ends with its counter suffix.
            for (int i = 0; i < 100 && !coupon.getText().toString().endsWith("장"); i++) {
                Thread.sleep(50);
                AppRun.idle();
            }
        }));
        assertEquals("3장", coupon.getText().toString());
        assertEquals("이순신", ((TextView) main.findViewById(R.id.user_name_text)).getText().toString());
        assertEquals("(user03)", ((TextView) main.findViewById(R.id.user_id_text)).getText().toString());
        assertEquals("골드", ((TextView) main.findViewById(R.id.user_group_text)).getText().toString());
        // The reserve amount is shown with a thousands separator.
        assertEquals("12,345", ((TextView) main.findViewById(R.id.user_reserve_text)).getText().toString());
        assertEquals("700", ((TextView) main.findViewById(R.id.user_emoney_text)).getText().toString());
        assertEquals("250", ((TextView) main.findViewById(R.id.user_point_text)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_reserve_linear).getVisibility());
        // Waits for the queued consent sync to finish its background work before the server is
        // read.
        AppRun.tasksDone();
        assertEquals("N", consentAtServer("user03"));
    }
}
