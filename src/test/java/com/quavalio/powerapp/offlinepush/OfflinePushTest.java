/*
 * Robolectric tests for the offline shop push. The first test covers the fetch from the local
 * server into the cache file and the stored update time. The other two cover the alarm-driven
 * location check, which stores and notifies a push only when a GPS fix lies near an open shop. The
 * tests share set-up in a fixed order: middayLocalTime, AppRun.server, device, feedCache, then one
 * or two alarmWithFix calls. restoreZone undoes the time-zone change after every test.
 */
package com.quavalio.powerapp.offlinepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import com.quavalio.powerapp.main.AppRun;
import com.quavalio.powerapp.main.MainActivity;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.sjh446.db.DatabaseHelper;
import com.quavalio.powerapp.sjh446.model.PushInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Fetching the shops from the stand-in, and the alarm's location check near / far from a shop. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePushTest {

    /**
     * The image and link URLs built from this are expected back unchanged in the cache, the stored
     * push and the notification.
     */
    private static final String BASE = "http://127.0.0.1:18080/";

    /** The cached data as OfflinePushTask writes it, two shops open all day (so the wall clock is inside). */
    private static void feedCache(Context context) throws Exception {
        // Shops are keyed by their offline_uid, "1" and "2". Their hours run from 00:00 to 23:59,
        // so any midday local time lies strictly inside them.
        String shops = "\"1\":{\"offline_uid\":\"1\",\"offline_shopname\":\"강남점\",\"lat\":\"37.4979\",\"lng\":\"127.0276\","
                + "\"offline_start_time\":\"00:00\",\"offline_end_time\":\"23:59\",\"use_state\":\"Y\",\"del_state\":\"N\"},"
                + "\"2\":{\"offline_uid\":\"2\",\"offline_shopname\":\"홍대점\",\"lat\":\"37.5563\",\"lng\":\"126.9236\","
                + "\"offline_start_time\":\"00:00\",\"offline_end_time\":\"23:59\",\"use_state\":\"Y\",\"del_state\":\"N\"}";
        // Title and message carry [OFFLINE_SHOPNAME], which the alarm test expects to be replaced
        // by the matched shop's name, as in "홍대점 방문 혜택".
        String json = "{\"result\":true,\"data\":{\"title\":\"[OFFLINE_SHOPNAME] 방문 혜택\",\"message\":\"[OFFLINE_SHOPNAME] 매장 할인\","
                + "\"image_url\":\"" + BASE + "img/offline.png\",\"link_url\":\"" + BASE + "m/event.html\",\"radius\":\"300\","
                + "\"reg_date\":\"2026-12-01 10:00:00\"," + shops + "}}";
        // The name has to be the cache file OfflinePushTask reads; the first test overwrites the
        // same file.
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "quavalio_offline_shop.txt"));
        out.write(json.getBytes());
        out.close();
    }

    /** The device: location permission granted, GPS and network on. */
    private static ShadowLocationManager device(Application app) {
        // Both permissions are granted and both providers enabled, so alarmWithFix can require
        // that a GPS listener was registered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    /** One alarm: PushAlarmReceiver starts the location check, the device answers with one GPS fix. */
    private static void alarmWithFix(Application app, ShadowLocationManager lm, double lat, double lng) {
        app.sendBroadcast(new Intent(app, PushAlarmReceiver.class));
        AppRun.idle();
        // No GPS listener here means the alarm never started a location request, so the fix below
        // would reach nobody.
        assertFalse(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        lm.simulateLocation(fix);
        AppRun.idle();
        // Every listener is gone after one fix: the check takes a single fix, and a second alarm
        // has to request location anew.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    /**
     * Counts every row in the push history, opening and closing its own helper each time.
     */
    private static int storedPushes(Context context) {
        DatabaseHelper db = new DatabaseHelper(context).open();
        Cursor c = db.getAllPushes();
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /**
     * Taken when JUnit builds the instance for each test, before middayLocalTime changes the
     * default, so restoreZone can put the old zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Local time 12:xx, inside the shops' all-day hours (the check is strict) whatever the clock says. */
    private static void middayLocalTime() {
        // The +36 keeps the operand positive before %, giving offsets from -12 to +11. UTC hour 20
        // gives (12-20+36)%24-12 = -8, so local is 12. UTC hour 3 gives 45%24-12 = +9, again 12.
        // Minutes stay the UTC minutes.
        int offset = (12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        // %+03d yields "+09", "-08" or "+00", so the zone ID reads like GMT+09:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** startMonitoring fetches from the stand-in and caches the shops by offline_uid; later fetches send the update time. */
    @Test
    public void fetchCachesTheStandInShops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device(app);
        MainActivity main = AppRun.behindCheck();
        assertTrue(OfflinePushManager.getInstance().startMonitoring(main));
        // AsyncTasks run one after another: this marker runs once the fetch has finished.
        CountDownLatch fetched = new CountDownLatch(1);
        // The marker goes after the task that startMonitoring queued.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        // The 20 s limit makes a hung fetch fail the test instead of blocking it.
        assertTrue(fetched.await(20, TimeUnit.SECONDS));
        // The same reader is queried again after the later fetches, so those checks see whatever
        // is in the file at that moment.
        OfflinePushTask reader = new OfflinePushTask(app);
        JSONObject cached = reader.readCachedJson();
        assertNotNull(cached);
        JSONObject data = cached.getJSONObject("data");
        assertEquals("강남점", data.getJSONObject("1").getString("offline_shopname"));
        assertEquals("홍대점", data.getJSONObject("2").getString("offline_shopname"));
        // Entries are keyed only by offline_uid, so no key s1 may remain.
        assertFalse(data.has("s1"));
        assertEquals(2, reader.getShopList().size());
        assertEquals(BASE + "img/offline.png", reader.getPushContent().imageUrl);
        assertEquals("300", reader.getPushContent().radius);
        PrefStore pref = new PrefStore(app);
        // The response's reg_date is stored as the update time that later fetches send.
        assertEquals("2026-12-01 10:00:00", pref.getString("PREF_OFFLINE_PUSH_UPDATE_TIME", ""));

        // Nothing newer than the stored update time: the cache stays as it is (shop 2 removed by hand stays removed).
        data.remove("2");
        // The cache is rewritten without shop 2, so the next fetch shows whether it replaces the
        // data.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "quavalio_offline_shop.txt"));
        out.write(cached.toString().getBytes());
        out.close();
        // get() blocks until the task has finished, so the file is final before the count.
        new OfflinePushTask(app).execute().get();
        // Still one shop: the update time equals reg_date, so the fetch left the cache alone.
        assertEquals(1, reader.getShopList().size());

        // An older update time: the stand-in's data is merged in by offline_uid.
        pref.putString("PREF_OFFLINE_PUSH_UPDATE_TIME", "2020-01-01 00:00:00");
        // With the older time the server's shops are merged back by offline_uid, so shop 2
        // returns.
        new OfflinePushTask(app).execute().get();
        assertEquals(2, reader.getShopList().size());
        assertEquals("홍대점", reader.readCachedJson().getJSONObject("data").getJSONObject("2").getString("offline_shopname"));
    }

    /** A fix ~30 m from the second shop: the push is stored in the history DB and notified with the stand-in's image, once a day. */
    @Test
    public void alarmNearAShopStoresAndNotifiesOncePerDay() throws Exception {
        // This must come before the alarm, which reads the local hour.
        middayLocalTime();
        AppRun.server();
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = device(app);
        feedCache(app);
        new PrefStore(app).putString("PREF_LOCATION_VALUE", "Y");

        // This fix is 0.0002° off shop 2 in both latitude and longitude, about 28 m. It is roughly
        // 11 km from shop 1, so only shop 2 can match.
        alarmWithFix(app, lm, 37.5565, 126.9238);

        DatabaseHelper db = new DatabaseHelper(app).open();
        PushInfo latest = db.getLatestPush();
        db.close();
        assertNotNull(latest);
        assertEquals("location", latest.deliveryKey);
        assertEquals("홍대점 방문 혜택", latest.title);
        assertEquals(BASE + "m/event.html", latest.linkUrl);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = null;
        // The notification shows up after the history row, so the loop polls id 100 every 50 ms,
        // for up to 5 s.
        for (int i = 0; i < 100 && n == null; i++) {
            Thread.sleep(50);
            n = shadowOf(nm).getNotification(100);
        }
        assertNotNull(n);
        assertEquals("홍대점 방문 혜택", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("홍대점 매장 할인", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // A picture means the image at image_url was fetched from the local server.
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("location", tap.getStringExtra("push_key"));
        // Tapping delivers the package's noti.RECEIVED action carrying push_key "location", the
        // same key as the stored row.
        assertEquals(app.getPackageName() + ".noti.RECEIVED", tap.getAction());

        // The next alarm the same day: nothing more is stored.
        alarmWithFix(app, lm, 37.5565, 126.9238);
        // Still one row: the second alarm on the same day stored nothing.
        assertEquals(1, storedPushes(app));
    }

    /** A fix far from both shops: nothing stored, nothing notified, the day not used up. */
    @Test
    public void alarmFarFromBothShopsDoesNothing() throws Exception {
        middayLocalTime();
        AppRun.server();
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = device(app);
        feedCache(app);
        new PrefStore(app).putString("PREF_LOCATION_VALUE", "Y");

        // About 260 km from shop 1 and more from shop 2, far outside a radius of 300.
        alarmWithFix(app, lm, 35.1796, 129.0756);

        assertEquals(0, storedPushes(app));
        // A short wait, since a wrongly sent notification would arrive asynchronously.
        Thread.sleep(300);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(100));
        // The received time stays empty, so a miss does not use up the day's push.
        assertEquals("", new PrefStore(app).getString("PREF_OFFLINE_PUSH_RECEIVED_TIME", ""));
    }
}
