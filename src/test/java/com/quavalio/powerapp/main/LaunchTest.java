/*
 * Drives the app's launch path under Robolectric against the stub server. IntroActivity is built
 * with the test's intent, the activity it starts next becomes MainActivity, and the service-period
 * check then stops or lets through what follows. Results are read from dialogs, web view loads,
 * PrefStore and AppConfig statics. Background reports are checked by asking the server a second
 * time and seeing that its answer shows the app's request was kept. Background threads are awaited
 * by finding them among the live threads and joining each for at most 5 s.
 */
package com.quavalio.powerapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.HttpClient;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.ReferrerThread;
import java.net.URLEncoder;
import java.util.Arrays;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launch job: IntroActivity -> MainActivity -> StartupTask's settings from the stand-in -> the service-period check. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchFetchesSettingsAndStopsAtServiceLimit() throws Exception {
        MainActivity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        // StartupTask has put the server's settings into the static map by the time launch
        // returns.
        assertEquals("Sample Shop", AppConfig.settings.get("shopname"));
        // Without behindCheck, the check runs on the server's answer and shows the limit dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("어플 서비스 이용에 제한"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // The dialog's OK button finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void behindTheCheckBuildsMenuAndLoadsFirstPage() throws Exception {
        MainActivity main = AppRun.behindCheck();
        // Behind the check, the first page loaded is the site's m/ path.
        assertEquals(AppConfig.siteUrl + "m/", shadowOf(main.webView).getLastLoadedUrl());
        // Menu entries use drawable resource ids as their view ids.
        assertTrue(main.findViewById(R.drawable.home) != null);
        assertTrue(main.findViewById(R.drawable.push) != null);
    }

    @Test
    public void failedSettingsFetchShowsSetupFailureWhoseOkClearsDomainAndRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefStore prefs = new PrefStore(app);
        prefs.putString("PREF_NEW_DOMAIN", "http://127.0.0.1:1/"); // a stored domain where nothing answers
        // An intro image is stored too, to show that the failure clears it along with the domain.
        prefs.putString("PREF_INTRO_RANDOM_IMG", AppConfig.siteUrl + "img/intro1.png");
        try {
            MainActivity main = AppRun.launch(new Intent(app, IntroActivity.class));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.setting_fail),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            // Both stored values are removed, not blanked.
            assertNull(prefs.getString("PREF_NEW_DOMAIN", null));
            assertNull(prefs.getString("PREF_INTRO_RANDOM_IMG", null));
            // OK starts IntroActivity again and finishes MainActivity.
            Intent restart = shadowOf(main).getNextStartedActivity();
            assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue(main.isFinishing());
            // the restart looks the shop's domain up again, stores it and fetches the settings there
            AppRun.launch(restart);
            // Polls up to 5 s until a new dialog replaces the failure dialog.
            for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == dialog; i++) {
                Thread.sleep(50);
                AppRun.idle();
            }
            assertEquals(AppConfig.siteUrl, prefs.getString("PREF_NEW_DOMAIN", null));
            assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText()
                    .toString().startsWith("어플 서비스 이용에 제한"));
        } finally {
            // The failed launch may change these statics; resetting them keeps later tests in this
            // sandbox from starting with the wrong URL or status.
            AppConfig.baseUrl = AppConfig.SHOP_URL;
            AppConfig.status = "0";
        }
    }

    @Test
    public void deepLinkOpensItsPageWithTheDecodedParam() throws Exception {
        // The param is Base64 without line breaks of keyword= followed by the EUC-KR URL encoding
        // of the word, so MainActivity has to undo both.
        String param = Base64.encodeToString(("keyword=" + URLEncoder.encode("가방", "EUC-KR")).getBytes("UTF-8"), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("powerapp-sjh446://open?direct_link=/m/event.html&param=" + param));
        Application app = RuntimeEnvironment.getApplication();
        // Checks that the manifest sends this scheme to IntroActivity; setClassName then makes the
        // intent explicit for the build.
        assertEquals(IntroActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClassName(app, IntroActivity.class.getName());
        MainActivity main = AppRun.launch(link);
        assertEquals("/m/event.html", main.directLink);
        // The word comes back decoded to plain text.
        assertEquals("keyword=가방", main.keywordParam);
        MainMessageHandler handler = new MainMessageHandler(main);
        // Message 1 alone loads the home page, with the param appended.
        handler.sendEmptyMessage(1);
        AppRun.idle();
        // The home page load carries the decoded param as its query.
        assertEquals(AppConfig.siteUrl + "m/?keyword=가방", shadowOf(main.webView).getLastLoadedUrl());
        // Two seconds later the direct link loads, and the URL has no doubled slash between the
        // domain and the link's path.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(AppConfig.domain + "m/event.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void referrerLinkReachesTheStandIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime makes the code unique, because the server lives for the whole JVM and remembers
        // the codes it was sent.
        String code = "friend" + System.nanoTime();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("powerapp-sjh446://open?direct_link=referrer_" + code));
        link.setClassName(app, IntroActivity.class.getName());
        AppRun.launch(link);
        // ReferrerThread reports in the background; each one is joined for at most 5 s.
        for (Thread report : Thread.getAllStackTraces().keySet()) {
            if (report instanceof ReferrerThread) report.join(5000);
        }
        // Stored without the referrer_ prefix.
        assertEquals(code, new PrefStore(app).getString("PREF_INSTALL_REFERRER", ""));
        // another device reporting the same code is its second use only if the app's report reached the stand-in
        String reply = new HttpClient().request(AppConfig.serverUrl + "list/API/powerapp_info.html", HttpClient.METHOD_POST, Arrays.asList(
                new BasicNameValuePair("admin_id", AppConfig.adminId), new BasicNameValuePair("type", "set_referrer"),
                new BasicNameValuePair("referrer", code), new BasicNameValuePair("device_id", "other-device")));
        // A count of 2 means the app's own report was recorded as the first use.
        assertEquals(2, new JSONObject(reply).getInt("count"));
    }

    @Test
    public void pushRegistrationUploadsTheTokenToTheStandIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh ANDROID_ID makes this device new to the server, so an updated answer later can
        // only come from this run's upload.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
        AppRun.launch(new Intent(app, IntroActivity.class));
        // The launch started the registration service, and its intent carries the registration_id.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        // Built and started by hand, because Robolectric only records started services and does
        // not run them.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1).get();
        // Up to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50); // the IntentService stops itself once onRegistered has run
        }
        PrefStore prefs = new PrefStore(app);
        // The registration id becomes the stored token.
        assertEquals(registration.getStringExtra("registration_id"), prefs.getString("PREF_TOKEN_VALUE", ""));
        for (Thread upload : Thread.getAllStackTraces().keySet()) {
            // TokenUploader sends the token on its own thread; each one is joined for at most 5 s.
            if (upload instanceof TokenUploader) upload.join(5000);
        }
        // the same device registering again is answered "updated" only if the stand-in kept the app's upload
        String uuid = CryptoUtil.encrypt(AppUtil.getDeviceId(app), "YOUR_ENCRYPTION_KEY").replace("\n", "");
        String reply = new HttpClient().request(AppConfig.PUSH_URL + "api/insert_token_new.html", HttpClient.METHOD_POST, Arrays.asList(
                new BasicNameValuePair("uuid", uuid), new BasicNameValuePair("shop_id", AppConfig.SHOP_ID)));
        assertEquals("updated", new JSONObject(reply).getString("msg"));
    }
}
