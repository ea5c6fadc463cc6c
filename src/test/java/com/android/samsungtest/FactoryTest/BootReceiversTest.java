/*
 * Checks what a boot-completed broadcast does under two system-property setups, reading the
 * outcome from what Robolectric recorded on the application. With gsm.default.esn TRUE, boot must
 * open TransFactorytestApp and send the stored-results read request. With the all-nines ril.IMSI
 * set, boot must only switch Bluetooth off.
 */
package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemProperties;

import com.android.samsungtest.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the first recorded SendGetResultToRil broadcast, or null when boot sent none, which
     * the IMSI test relies on.
     */
    private Intent readRequest() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.samsungtest.SendGetResultToRil".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void factoryModeBootOpensTheMenuShellAndAsksForStoredResults() {
        SystemProperties.set("gsm.default.esn", "TRUE");
        TestHost.broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.samsungtest.FactoryTest.TransFactorytestApp", started.getComponent().getClassName());
        Intent read = readRequest();
        // The read request must carry READ_TYPE "0" and INDEX "27", the same pair
        // FactoryTestAppTest expects after every result it sends.
        assertEquals("0", read.getStringExtra("READ_TYPE"));
        assertEquals("27", read.getStringExtra("INDEX"));
    }

    @Test
    public void testImsiBootTurnsBluetoothOffAndNothingElse() {
        SystemProperties.set("ril.IMSI", "999999999999999");
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        TestHost.broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertFalse(bt.isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(readRequest());
    }
}
