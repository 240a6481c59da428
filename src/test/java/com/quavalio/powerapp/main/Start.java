/*
 * Runs the app's launch outside a test suite: main starts StubServer on its default port, runs
 * Launch through JUnitCore, prints each failure trace, stops the server and exits with 0 or 1.
 * Launch resolves the launcher activity through the package manager, builds it, then builds
 * MainActivity from the intent it started. It idles the main looper and prints the fetched
 * settings and the dialog's message. It then sends what 1 and then what 0 to a MainMessageHandler
 * and prints the loaded url and which bottom-bar items exist as views.
 */
package com.quavalio.powerapp.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.stub.StubServer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start example (not a test): starts the stand-in server, then plays Android's part. It asks the package
 * manager for the launcher activity, starts it, follows the activities it opens until MainActivity shows, and
 * prints what the launch shows: the settings fetched from the stand-in, then the service-limit dialog. Behind that
 * check it goes on as StartupTask would (MainMessageHandler what 1 and what 0) and prints the page and the menu.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        // Launch goes through JUnitCore because RobolectricTestRunner is what sets up the Android
        // environment; main alone has none.
        Result r = new JUnitCore().run(Launch.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        server.stop();
        System.out.println(r.wasSuccessful() ? "start: OK" : "start: FAILED");
        // Robolectric's "SDK 35 Main Thread" is not a daemon thread: without exit the JVM would wait forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The bottom-bar item names (each item's view id is the drawable of its name). */
    static final String[] MENU_ITEMS = {"back", "forword", "home", "category", "basket", "search", "my", "invite",
            "review", "push", "more", "refresh", "scrap", "custom_1", "custom_2", "custom_3", "custom_4", "custom_5",
            "custom_6", "custom_7", "custom_8", "custom_9", "custom_10"};

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        @SuppressWarnings("unchecked")
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before the launcher activity is built, so the launch starts with both
            // permissions already held.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher's class comes only from the package manager, so the cast is unchecked.
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity intro = Robolectric.buildActivity(cls, launch).setup().get();
            System.out.println("started " + intro.getClass().getName() + " in " + intro.getPackageName());
            // The first activity the launcher starts is taken to be MainActivity; its intent is
            // passed straight to MainActivity's builder.
            Intent next = shadowOf(intro).getNextStartedActivity();
            System.out.println("it opened " + next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Lets main-looper work posted during setup finish before the settings and the dialog
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("settings fetched from the stand-in: " + AppConfig.settings.size() + " keys, shop "
                    + AppConfig.settings.get(AppConfig.KEY_SHOP_NAME) + ", end date " + AppConfig.settings.get(AppConfig.KEY_END_DATE));
            // Returns null when no dialog was shown, in which case the next line throws.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("the screen shows the dialog: "
                    + ((TextView) dialog.findViewById(android.R.id.message)).getText());

            // Behind the service-period check, as StartupTask goes on after it.
            MainMessageHandler handler = new MainMessageHandler(main);
            // Both messages wait in the queue and are handled in the order sent (what 1, then what
            // 0) when the looper is idled below.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(0);
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = main.webView;
            System.out.println("behind the check the page loaded is " + shadowOf(web).getLastLoadedUrl());
            StringBuilder menu = new StringBuilder();
            for (String item : MENU_ITEMS) {
                // getIdentifier returns 0 for a name with no drawable; an item counts only when it
                // has a drawable and a view with that id is in the layout.
                int id = main.getResources().getIdentifier(item, "drawable", main.getPackageName());
                if (id != 0 && main.findViewById(id) != null) {
                    menu.append(' ').append(item);
                }
            }
            System.out.println("and the bottom menu shows:" + menu);
        }
    }
}
