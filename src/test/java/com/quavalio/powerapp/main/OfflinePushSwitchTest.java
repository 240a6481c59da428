/*
 * Tests the location ("offline") push switch in MainActivity's drawer. Each test sets the shadow
 * LocationManager and the stored PREF_LOCATION_VALUE before launching through AppRun.behindCheck.
 * It then taps btn_alim_location_setting or opens the drawer and checks that three things agree:
 * the toggle icon, the stored "Y" or "N", and whether AlarmManager holds the repeating alarm for
 * PushAlarmReceiver. The permission dialog is played by calling onRequestPermissionsResult
 * directly with the request code the tap used.
 */
package com.quavalio.powerapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.widget.ImageView;
import com.quavalio.powerapp.offlinepush.OfflinePushManager;
import com.quavalio.powerapp.offlinepush.PushAlarmReceiver;
import com.quavalio.powerapp.push.util.PrefStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The location ("offline") push switch in the drawer, behind the service-period check. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePushSwitchTest {

    /**
     * The resource id the icon's drawable was made from, compared with toggle_on or toggle_off.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String stored(Context context) {
        // Empty when nothing has been stored.
        return new PrefStore(context).getString("PREF_LOCATION_VALUE", "");
    }

    private static ShadowAlarmManager alarms(Context context) {
        // The shadow lists the alarms set so far; peekNextScheduledAlarm is null once they are
        // cancelled.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static void locationOn(Application app, boolean on) {
        // Sets the overall switch and both providers together, so the app sees location fully on
        // or fully off whichever of them it checks.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Tap -> permission request 128 -> granted: monitoring starts, the icon turns on, "Y", the toast, the 5-minute alarm. */
    @Test
    public void tapAndGrantSwitchesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        locationOn(app, true);
        MainActivity main = AppRun.behindCheck();
        assertEquals(R.drawable.toggle_off, icon(main.locationIcon));

        main.findViewById(R.id.btn_alim_location_setting).performClick();
        // With the permission not yet held, the tap asks for it instead of switching on.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(128, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Granting through the shadow application makes later permission checks pass; the result
        // callback alone does not change what the app is granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric shows no permission dialog, so the result is delivered by hand.
        main.onRequestPermissionsResult(128, request.requestedPermissions, granted);

        assertEquals(R.drawable.toggle_on, icon(main.locationIcon));
        assertEquals("Y", stored(main));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("매장 알림이 설정되었습니다."));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(main).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 300000 ms is a five-minute repeat.
        assertEquals(300000L, alarm.getIntervalMs());
        // The alarm's PendingIntent was saved with an intent that targets PushAlarmReceiver.
        assertEquals(PushAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Stored "Y" shows the icon on; a tap turns it off (alarm cancelled, "N"); a tap with the permission refused keeps it off. */
    @Test
    public void tapOffAndRefusedPermissionSwitchOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        locationOn(app, true);
        // Stored before launch, so the icon is on from the start.
        new PrefStore(app).putString("PREF_LOCATION_VALUE", "Y");
        MainActivity main = AppRun.behindCheck();
        assertEquals(R.drawable.toggle_on, icon(main.locationIcon));
        // Monitoring is started by hand so an alarm exists for the tap to cancel.
        assertTrue(OfflinePushManager.getInstance().startMonitoring(main));
        assertNotNull(alarms(main).peekNextScheduledAlarm());

        main.findViewById(R.id.btn_alim_location_setting).performClick();
        assertEquals(R.drawable.toggle_off, icon(main.locationIcon));
        assertEquals("N", stored(main));
        assertNull(alarms(main).peekNextScheduledAlarm());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("매장 알림이 해제되었습니다."));

        // From off, a tap asks for the permission again.
        main.findViewById(R.id.btn_alim_location_setting).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(128, request.requestCode);
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // A refusal leaves the switch off, "N" stored and no alarm.
        main.onRequestPermissionsResult(128, request.requestedPermissions, denied);
        assertEquals(R.drawable.toggle_off, icon(main.locationIcon));
        assertEquals("N", stored(main));
        assertNull(alarms(main).peekNextScheduledAlarm());
    }

    /** Location turned off on the device: opening the drawer switches the location push off ("N", alarm cancelled). */
    @Test
    public void drawerOpeningWithLocationOffSwitchesOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        locationOn(app, true);
        new PrefStore(app).putString("PREF_LOCATION_VALUE", "Y");
        MainActivity main = AppRun.behindCheck();
        assertTrue(OfflinePushManager.getInstance().startMonitoring(main));
        // Lets the launch's delayed work run before location is turned off on the device.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        locationOn(app, false);

        // 5 is the value of Gravity.RIGHT, the side the drawer opens from.
        main.drawerLayout.openDrawer(5);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Polls up to 100 frames until the drawer has finished opening.
        for (int i = 0; i < 100 && !main.drawerLayout.isDrawerOpen(5); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(main.drawerLayout.isDrawerOpen(5));
        assertEquals(R.drawable.toggle_off, icon(main.locationIcon));
        assertEquals("N", stored(main));
        assertNull(alarms(main).peekNextScheduledAlarm());
    }
}
