/*
 * Drives PhoneUtil through Robolectric to check two behaviours: a screen wake lock that follows
 * whether the activity is in front, and the factory USB-path mode opened by the USBPATH_TEST_START
 * extra. factoryMode builds that mode fully set up. back feeds key-down events with chosen
 * timestamps, so the double-press window can be tested without real time passing. Each factory
 * case builds a fresh activity, because a finishing one cannot be reused.
 */
package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {
    /**
     * Event time and down time both take the given value, so the gap between two calls is exactly
     * the difference of their arguments.
     */
    private static void back(Activity a, long time) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }

    // Resumed too: the sysfs switch nodes it reads then are absent on this host.
    private static PhoneUtil factoryMode() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhoneUtil.class);
        i.putExtra("USBPATH_TEST_START", "USBPATH_TEST_START");
        return Robolectric.buildActivity(PhoneUtil.class, i).setup().get();
    }

    @Test
    public void screenLockIsHeldOnlyWhileTheScreenIsInFront() {
        ActivityController<PhoneUtil> c = Robolectric.buildActivity(PhoneUtil.class).setup();
        PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wl.isHeld());
        c.pause().stop(); // home key
        assertFalse(wl.isHeld());
        c.restart().resume();
        assertTrue(wl.isHeld());
    }

    @Test
    public void factoryModePassesOnlyAfterBothUsbPathsWereChosen() {
        PhoneUtil a = factoryMode();
        // In factory mode the UART and sideloading choices start hidden.
        assertEquals(View.GONE, a.findViewById(R.id.uart).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sideloading).getVisibility());

        a.findViewById(R.id.usb_modem).performClick();
        // With only the modem path chosen, two presses 300 ms apart still close the screen, but
        // the result is RESULT_CANCELED.
        back(a, 1000);
        back(a, 1300);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        a = factoryMode();
        a.findViewById(R.id.usb_modem).performClick();
        a.findViewById(R.id.usb_pda).performClick();
        back(a, 1000);
        back(a, 1050); // too quick: becomes the first press
        assertFalse(a.isFinishing());
        // This press is 350 ms after the one at 1050 and falls inside the window, so the pair
        // completes. With both paths chosen, the result code is 208 rather than canceled.
        back(a, 1400);
        assertTrue(a.isFinishing());
        assertEquals(208, shadowOf(a).getResultCode());
    }
}
