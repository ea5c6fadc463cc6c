package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void back(Activity a, long time) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }

    @Test
    public void versionShowsTheBuildPropertiesAndReturns38() {
        SystemProperties.set("ril.hw_ver", "REV0.3");
        SystemProperties.set("ro.build.PDA", "I9000XXJF3");
        ActivityController<VersionTest> c = Robolectric.buildActivity(VersionTest.class).setup();
        VersionTest a = c.get();
        assertEquals("Build Id    - " + Build.DISPLAY, text(a, R.id.build));
        assertEquals("SDK version - " + Build.VERSION.SDK_INT, text(a, R.id.sdk));
        assertEquals("HW version  - REV0.3", text(a, R.id.hw));
        assertEquals("PDA version - I9000XXJF3", text(a, R.id.pda));

        back(a, 1000);
        back(a, 1500);
        assertTrue(a.isFinishing());
        assertEquals(38, shadowOf(a).getResultCode());
        c.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen may dim again
    }

    @Test
    public void wlanRfButtonsSwitchWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        WLanRFTest a = Robolectric.buildActivity(WLanRFTest.class).setup().get();
        a.findViewById(R.id.on).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals("REQUEST TO MAKE WIFI ON", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.off).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals("REQUEST TO MAKE WIFI OFF", ShadowToast.getTextOfLatestToast());
    }
}
