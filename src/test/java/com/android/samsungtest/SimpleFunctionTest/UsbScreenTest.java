/*
 * Drives the USB screen through a power connection. The plug type is stored as the sticky battery
 * state before the power-connected event is sent and the main looper is drained. With a USB plug
 * the result text turns to a blue PASS, and within two seconds of looper time the screen finishes
 * with result code 208. With an AC plug the text stays empty and the screen stays open until two
 * back presses end it with RESULT_CANCELED.
 */
package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;
import com.android.samsungtest.TestHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbScreenTest {
    /** The battery service's sticky state with this plug type, then the power-connected event. */
    private static UsbTest plugIn(int plugged) {
        Application app = RuntimeEnvironment.getApplication();
        UsbTest a = Robolectric.buildActivity(UsbTest.class).setup().get();
        // The sticky intent goes out first, so a receiver that reads ACTION_BATTERY_CHANGED when
        // the power-connected event arrives finds this plug type already stored.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        TestHost.broadcast(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        return a;
    }

    @Test
    public void usbPlugPassesWith208() {
        UsbTest a = plugIn(BatteryManager.BATTERY_PLUGGED_USB);
        TextView result = (TextView) a.findViewById(R.id.result_usb);
        assertEquals("PASS", result.getText().toString());
        assertEquals(Color.BLUE, result.getCurrentTextColor());
        // The test does not fix when the delayed finish happens; it only requires that it has run
        // once two seconds of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
        assertEquals(208, shadowOf(a).getResultCode());
    }

    @Test
    public void acPlugDoesNotPass() {
        UsbTest a = plugIn(BatteryManager.BATTERY_PLUGGED_AC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", ((TextView) a.findViewById(R.id.result_usb)).getText().toString());
        assertFalse(a.isFinishing());
        // The event times 1000 and 1500 put the two back presses 500 ms apart; finishing is
        // checked only after the second one.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(1000, 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(1500, 1500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
