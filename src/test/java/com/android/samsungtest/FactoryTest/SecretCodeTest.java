/*
 * Checks what dialling secret codes through TestHost.dial starts. Code 80 opens the touch-noise
 * screen. Code 46744674 sets a system property, asks the modem for stored results and broadcasts a
 * further secret code that leads to the factory menu. The default phone is reset before each test,
 * so request counts start from zero.
 */
package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;

import com.android.samsungtest.EtcTest.touch_noise;
import com.android.samsungtest.TestHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.telephony.PhoneFactory;

@RunWith(RobolectricTestRunner.class)
public class SecretCodeTest {
    @Before
    public void modem() {
        PhoneFactory.getDefaultPhone().reset();
    }

    @Test
    public void code80OpensTouchNoise() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.dial(app, "80");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(touch_noise.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void code46744674EntersFactoryModeAsksForResultsAndOpensTheMenuThrough15() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.dial(app, "46744674");
        // Dialling this code writes TRUE to gsm.default.esn before the two broadcasts checked
        // below.
        assertEquals("TRUE", SystemProperties.get("gsm.default.esn"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.android.samsungtest.SendGetResultToRil", sent.get(0).getAction());
        assertEquals("0", sent.get(0).getStringExtra("READ_TYPE"));
        assertEquals("27", sent.get(0).getStringExtra("INDEX"));
        assertEquals("android.provider.Telephony.SECRET_CODE", sent.get(1).getAction());
        assertEquals("android_secret_code://$$15", sent.get(1).getDataString());
        // Exactly one modem request follows. It has the same bytes that
        // RilSupportBroadcastReceiverTest expects for a SendGetResultToRil with READ_TYPE 0 and
        // INDEX 27.
        assertEquals(1, PhoneFactory.getDefaultPhone().getRequests().size());
        assertArrayEquals(new byte[] {0x11, 0x05, 5, 0, 27}, PhoneFactory.getDefaultPhone().getRequests().get(0));

        // Delivering the recorded $$15 broadcast is the step that starts FactoryTestApp.
        TestHost.deliver(app, sent.get(1));
        assertEquals(FactoryTestApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
