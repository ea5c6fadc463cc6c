/*
 * Feeds the factory Wi-Fi broadcasts to the app and checks both the WifiManager state and the
 * bytes sent to the default phone. Each command is broadcast and then the main looper is idled.
 * The phone's request list is then compared in order. A second case shows that a WLAN test
 * response reaches the modem byte for byte.
 */
package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.android.samsungtest.TestHost;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.telephony.PhoneFactory;

@RunWith(RobolectricTestRunner.class)
public class WifiTestBroadcastReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneFactory.getDefaultPhone().reset();
    }

    private void host(String action) {
        TestHost.broadcast(app, new Intent("com.android.samsungtest.FactoryTest." + action));
        // Idling one second lets posted or delayed work from the receiver run before the next
        // command or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void wifiOnOffAndStatusAreAcknowledgedToTheModem() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        host("WIFION");
        assertTrue(wifi.isWifiEnabled());
        host("WIFISTATUS");
        host("WIFIOFF");
        assertFalse(wifi.isWifiEnabled());
        host("WIFISTATUS");
        List<byte[]> requests = PhoneFactory.getDefaultPhone().getRequests();
        assertEquals(4, requests.size());
        // The order matches the commands. WIFION acknowledges 1, and the first WIFISTATUS reports
        // 1 because Wi-Fi is on. WIFIOFF also acknowledges 1, and the last WIFISTATUS reports 0.
        assertArrayEquals(new byte[] {0x11, 0x10, 0x04, 1}, requests.get(0));
        assertArrayEquals(new byte[] {0x11, 0x10, 0x04, 1}, requests.get(1));
        assertArrayEquals(new byte[] {0x11, 0x10, 0x04, 1}, requests.get(2));
        assertArrayEquals(new byte[] {0x11, 0x10, 0x04, 0}, requests.get(3));
    }

    @Test
    public void wlanTestResponseIsForwardedUnchanged() {
        byte[] response = {0x11, 0x12, 0x06, 0x01, 0x2A, (byte) 0xF0};
        TestHost.broadcast(app, new Intent("com.sec.android.app.wlantest.WIFI_TEST_RESPONSE").putExtra("S_DATA", response));
        List<byte[]> requests = PhoneFactory.getDefaultPhone().getRequests();
        // There is exactly one request, identical to the S_DATA payload, with nothing added or
        // stripped.
        assertEquals(1, requests.size());
        assertArrayEquals(response, requests.get(0));
    }
}
