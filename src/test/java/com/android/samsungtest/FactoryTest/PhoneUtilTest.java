package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {
    private static void back(Activity a, long time) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }

    // Created only: onResume reads the sysfs switch nodes, which this host lacks (see report).
    private static PhoneUtil factoryMode() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhoneUtil.class);
        i.putExtra("USBPATH_TEST_START", "USBPATH_TEST_START");
        return Robolectric.buildActivity(PhoneUtil.class, i).create().start().get();
    }

    @Test
    public void factoryModePassesOnlyAfterBothUsbPathsWereChosen() {
        PhoneUtil a = factoryMode();
        assertEquals(View.GONE, a.findViewById(R.id.uart).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sideloading).getVisibility());

        a.findViewById(R.id.usb_modem).performClick();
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
        back(a, 1400);
        assertTrue(a.isFinishing());
        assertEquals(208, shadowOf(a).getResultCode());
    }
}
