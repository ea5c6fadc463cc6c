/*
 * A Robolectric test that drives BluetoothSearchTest with a shadow adapter switched on first.
 * After three seconds of main-looper time, the screen must be discovering. Two found-device
 * broadcasts must then yield exactly one pass result broadcast and two list rows. BACK must finish
 * the screen and leave Bluetooth off.
 */
package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.samsungtest.TestHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSearchScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the found broadcast with the device taken from the shadow adapter as EXTRA_DEVICE.
     */
    private void found(BluetoothAdapter bt, String address) {
        Intent i = new Intent(BluetoothDevice.ACTION_FOUND);
        i.putExtra(BluetoothDevice.EXTRA_DEVICE, bt.getRemoteDevice(address));
        TestHost.broadcast(app, i);
    }

    @Test
    public void listsFoundDevicesAndReportsBluetoothPassOnce() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothSearchTest a = Robolectric.buildActivity(BluetoothSearchTest.class).setup().get();
        // Idling for three seconds of fake time lets any delayed start of discovery run before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(bt.isDiscovering());

        found(bt, "00:11:22:33:44:55");
        found(bt, "66:77:88:99:AA:BB");

        // Result broadcasts are picked out by action from everything the application sent.
        List<Intent> results = new ArrayList<Intent>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.samsungtest.SendResultToRil".equals(i.getAction())) {
                results.add(i);
            }
        }
        // Two devices were found but only one result is expected, so the pass must be sent once
        // and not once per device.
        assertEquals(1, results.size());
        assertEquals("23", results.get(0).getStringExtra("FUNCTION"));
        assertEquals("P", results.get(0).getStringExtra("RESULT"));
        // The list is the first child of the ScrollView. Each row is a LinearLayout whose second
        // child shows the address, and rows keep the order in which devices were found.
        LinearLayout list = (LinearLayout) ((ScrollView) a.findViewById(R.id.listview)).getChildAt(0);
        assertEquals(2, list.getChildCount());
        assertEquals("66:77:88:99:AA:BB", ((TextView) ((LinearLayout) list.getChildAt(1)).getChildAt(1)).getText().toString());

        // onKeyDown is called directly, without going through dispatch.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        // Leaving must also switch the adapter off, not only close the screen.
        assertFalse(bt.isEnabled());
    }
}
