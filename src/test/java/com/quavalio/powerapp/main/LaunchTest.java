package com.quavalio.powerapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import com.quavalio.powerapp.push.util.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch job: IntroActivity -> MainActivity -> StartupTask's settings from the stand-in -> the service-period check. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchFetchesSettingsAndStopsAtServiceLimit() throws Exception {
        MainActivity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        assertEquals("Sample Shop", AppConfig.settings.get("shopname"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("어플 서비스 이용에 제한"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void behindTheCheckBuildsMenuAndLoadsFirstPage() throws Exception {
        MainActivity main = AppRun.behindCheck();
        assertEquals(AppConfig.siteUrl + "m/", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(main.findViewById(R.drawable.home) != null);
        assertTrue(main.findViewById(R.drawable.push) != null);
    }
}
