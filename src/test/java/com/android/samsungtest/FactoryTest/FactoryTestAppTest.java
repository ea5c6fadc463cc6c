/*
 * Drives the factory test menu activity through Robolectric. Each test opens it as the boot
 * receiver would, taps list rows and feeds back results from the started screens or from
 * broadcasts. It then reads the row colours and the broadcasts that were sent; the assertions
 * treat blue as passed, red as failed and black as untested. Stored results come from
 * ril.cdma.factoryprocessresult, loaded while ril.cdma.factory_receive is TRUE, or from the menu's
 * shared preferences on later launches.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.samsungtest.SimpleFunctionTest.LoopbackTest;
import com.android.samsungtest.SimpleFunctionTest.LoudSpkLoopbackTest;
import com.android.samsungtest.SimpleFunctionTest.MagneticSensorTest;
import com.android.samsungtest.SimpleFunctionTest.SecondaryTest;
import com.android.samsungtest.SimpleFunctionTest.SimpleFunctionTest;
import com.android.samsungtest.SimpleFunctionTest.TouchTest;
import com.android.samsungtest.SimpleFunctionTest.UsbTest;
import com.android.samsungtest.TestHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A WVGA phone of the time (800 px at hdpi, 533 dp) shows all 11 rows; the default 470 dp shows 10. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h533dp")
public class FactoryTestAppTest {
    /**
     * Function key of each list row, by position: row 0 reports as 21, row 6 as 34 and row 10 as
     * 20, matching the FUNCTION values sent() returns for those rows.
     */
    private static final String[] KEYS = { "21", "22", "32", "33", "23", "25", "34", "39", "19", "38", "20" };
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the most recent open(), kept so tests can recreate, pause, resume or destroy
     * the activity they are checking.
     */
    private ActivityController<FactoryTestApp> c;

    @Before
    public void host() {
        // Each test starts with no card mounted, so opening the menu does not pass the SD card row
        // (8) by itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    }

    /** Opens the menu as FactoryTestBroadcastReceiver starts it. */
    private FactoryTestApp open() {
        Intent i = new Intent(Intent.ACTION_MAIN).setClass(app, FactoryTestApp.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume and makes the activity visible, so the list has
        // rows laid out before the helpers read them.
        c = Robolectric.buildActivity(FactoryTestApp.class, i).setup();
        TestHost.idle();
        return c.get();
    }

    private static ListView list(FactoryTestApp a) {
        return (ListView) a.findViewById(R.id.factorytest_list);
    }

    private static int colour(FactoryTestApp a, int pos) {
        ListView l = list(a);
        // A ListView has child views only for visible rows, so the adapter position is shifted by
        // the first visible position; an off-screen row gives a null child and the test fails with
        // an exception.
        return ((TextView) l.getChildAt(pos - l.getFirstVisiblePosition()).findViewById(R.id.text1)).getCurrentTextColor();
    }

    /** Taps a row; returns the screen it started for a result, if any. */
    private static IntentForResult click(FactoryTestApp a, int pos) {
        ListView l = list(a);
        // performItemClick goes through the list's item click listener as a tap would; the return
        // is null when the tap started no screen for a result.
        l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** FUNCTION+RESULT of every SendResultToRil sent, each checked to be followed by the read request. */
    private List<String> sent() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < all.size(); i++) {
            if ("com.android.samsungtest.SendResultToRil".equals(all.get(i).getAction())) {
                // Each result broadcast must be followed at once by the read request; a result
                // broadcast recorded last makes all.get(i + 1) throw and fail the test.
                Intent read = all.get(i + 1);
                assertEquals("com.android.samsungtest.SendGetResultToRil", read.getAction());
                assertEquals("0", read.getStringExtra("READ_TYPE"));
                assertEquals("27", read.getStringExtra("INDEX"));
                // Entries read as key plus letter, for example FUNCTION 21 with RESULT P gives
                // "21P".
                out.add(all.get(i).getStringExtra("FUNCTION") + all.get(i).getStringExtra("RESULT"));
            }
        }
        return out;
    }

    /** A phone whose menu has not run a test yet. */
    private void forgetSavedResults() {
        // commit() writes synchronously, so the next open() sees no saved results.
        app.getSharedPreferences("factory_test_app.preferences_name", 0).edit().clear().commit();
    }

    private boolean broadcastSent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storedResultsLoadOnceWhenTheFlagIsTrue() {
        SystemProperties.set("ril.cdma.factory_receive", "TRUE");
        // Traced by the assertions: T2180 makes row 0 (key 21) blue, T2278 leaves row 1 black,
        // T3255 makes row 2 red, and key 33, missing from the string, is red too.
        SystemProperties.set("ril.cdma.factoryprocessresult", "T2180T2278T3255");
        FactoryTestApp a = open();

        assertEquals(Color.BLUE, colour(a, 0));
        assertEquals(Color.BLACK, colour(a, 1));
        assertEquals(Color.RED, colour(a, 2));
        assertEquals(Color.RED, colour(a, 3)); // key 33 absent
        // After loading, the flag is set back to FALSE and the pass is saved as 1 under its key,
        // so the second open() below colours row 0 from preferences.
        assertEquals("FALSE", SystemProperties.get("ril.cdma.factory_receive"));
        assertEquals(1, a.getSharedPreferences("factory_test_app.preferences_name", 0).getInt("21", -1));
        // With rows still failed or untested, the list has no completion background.
        assertNull(list(a).getBackground());

        assertEquals(Color.BLUE, colour(open(), 0)); // a later launch keeps the saved results
    }

    @Test
    public void rotationKeepsTheResultsAndACutShortSetFailsItsRow() {
        SystemProperties.set("ril.cdma.factory_receive", "TRUE");
        SystemProperties.set("ril.cdma.factoryprocessresult", "T2180T338"); // cut short after key 33
        FactoryTestApp a = open();
        assertEquals(Color.RED, colour(a, 3));
        // Row 6 starts TouchTest; answering it with 203 passes that row before recreation, so all
        // three colours checked next must survive it.
        shadowOf(a).receiveResult(click(a, 6).intent, 203, null);
        c.recreate();
        TestHost.idle();
        assertEquals(Color.BLUE, colour(c.get(), 0));
        assertEquals(Color.RED, colour(c.get(), 3));
        assertEquals(Color.BLUE, colour(c.get(), 6));
    }

    @Test
    public void allRowsPassedTurnsTheListComplete() {
        StringBuilder all = new StringBuilder();
        for (String k : KEYS) {
            all.append("T").append(k).append("80");
        }
        SystemProperties.set("ril.cdma.factory_receive", "TRUE");
        SystemProperties.set("ril.cdma.factoryprocessresult", all.toString());
        FactoryTestApp a = open();
        // Only when every row has passed does the list background take the factorytestcomplete
        // colour.
        assertEquals(a.getResources().getColor(R.color.factorytestcomplete),
                ((ColorDrawable) list(a).getBackground()).getColor());
    }

    @Test
    public void screenRowsStartTheirScreenAndColourFromTheResult() {
        FactoryTestApp a = open();
        // Each row: list position, expected screen, request code, start extra (name equal to
        // value, or null for no extras), result code fed back, and the entry sent() must then
        // show; UsbTest answered with 0 fails row 7.
        Object[][] rows = {
                { 0, SimpleFunctionTest.class, 100, "SIMPLE_FUNCTION_TEST_START", 200, "21P" },
                { 6, TouchTest.class, 103, "TSP_TEST_START", 203, "34P" },
                { 10, SecondaryTest.class, 106, "SECONDARY_TEST_START", 206, "20P" },
                { 9, MagneticSensorTest.class, 107, "MAGNETIC_TEST_START", 207, "38P" },
                { 7, UsbTest.class, 108, null, 0, "39F" } };
        for (Object[] r : rows) {
            int pos = (Integer) r[0];
            IntentForResult s = click(a, pos);
            assertEquals(((Class<?>) r[1]).getName(), s.intent.getComponent().getClassName());
            assertEquals(r[2], s.requestCode);
            if (r[3] != null) {
                assertEquals(r[3], s.intent.getStringExtra((String) r[3]));
            } else {
                assertNull(s.intent.getExtras());
            }
            shadowOf(a).receiveResult(s.intent, (Integer) r[4], null);
            assertEquals(r[5].toString().endsWith("P") ? Color.BLUE : Color.RED, colour(a, pos));
        }
        // a pass overrides a fail; a fail never overrides a pass
        shadowOf(a).receiveResult(click(a, 7).intent, 208, null);
        // Result 0 for row 0 arrives after its pass, so no fail entry is sent for it; 208 for row
        // 7 follows the earlier 39F with 39P.
        shadowOf(a).receiveResult(click(a, 0).intent, 0, null);
        assertEquals(Color.BLUE, colour(a, 7));
        assertEquals(Color.BLUE, colour(a, 0));
        assertEquals(Arrays.asList("21P", "34P", "20P", "38P", "39F", "39P"), sent());
    }

    @Test
    public void loopbackRowChainsTheLoopbackScreens() {
        FactoryTestApp a = open();
        IntentForResult s = click(a, 1);
        assertEquals(LoopbackTest.class.getName(), s.intent.getComponent().getClassName());
        assertEquals(101, s.requestCode);
        assertEquals("LOOPBACK_TEST_START", s.intent.getStringExtra("LOOPBACK_TEST_START"));

        // Result 211 from the first loopback screen makes the menu start LoudSpkLoopbackTest at
        // once, handing 211 on as LOOPBACK_TEST_RESULT under the same request code 101.
        shadowOf(a).receiveResult(s.intent, 211, null);
        s = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoudSpkLoopbackTest.class.getName(), s.intent.getComponent().getClassName());
        assertEquals(101, s.requestCode);
        assertEquals(211, s.intent.getIntExtra("LOOPBACK_TEST_RESULT", 0));
        assertEquals("LOOPBACK_TEST_START", s.intent.getStringExtra("LOOPBACK_TEST_START"));

        // Result 214 from the loudspeaker screen starts LoopbackTest again with 214 handed on, and
        // by then row 1 is already blue.
        shadowOf(a).receiveResult(s.intent, 214, null);
        s = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoopbackTest.class.getName(), s.intent.getComponent().getClassName());
        assertEquals(101, s.requestCode);
        assertEquals(214, s.intent.getIntExtra("LOOPBACK_TEST_RESULT", 0));
        assertEquals(Color.BLUE, colour(a, 1));

        shadowOf(a).receiveResult(s.intent, 208, null); // row 1 already passed: not failed
        // After a pause and resume, rows 1 to 3 must still be blue, with exactly one pass sent for
        // each of keys 22, 32 and 33.
        c.pause().resume();
        TestHost.idle();
        assertEquals(Arrays.asList("22P", "32P", "33P"), sent());
        for (int pos = 1; pos <= 3; pos++) {
            assertEquals(Color.BLUE, colour(a, pos));
        }
    }

    @Test
    public void loopbackEndCodesMarkTheRows() {
        // Each pair is a result code fed back from the first loopback screen and the entries it
        // must send; for example 207 passes rows 22, 32 and 33, 206 fails 22 but passes 32, and 0
        // sends nothing and leaves row 1 black.
        String[][] codes = { { "44", "22F" }, { "201", "22F" }, { "206", "22F 32P" }, { "207", "22P 32P 33P" },
                { "217", "22F 32P" }, { "208", "22F 32P 33P" }, { "0", "" } };
        for (String[] code : codes) {
            shadowOf(app).clearBroadcastIntents();
            // Each code starts from a cleared broadcast record and empty preferences, so earlier
            // codes cannot colour row 1 or add entries.
            forgetSavedResults();
            FactoryTestApp a = open();
            shadowOf(a).receiveResult(click(a, 1).intent, Integer.parseInt(code[0]), null);
            assertEquals(code[0], code[1], String.join(" ", sent()));
            // The code is the assertion message; row 1 must be black with no entries, blue when
            // the first entry is 22P, and red otherwise.
            assertEquals(code[0], code[1].isEmpty() ? Color.BLACK : code[1].startsWith("22P") ? Color.BLUE : Color.RED,
                    colour(a, 1));
        }
    }

    @Test
    public void earphoneRowsPassOnHeadsetPlugAndEarphoneKey() {
        FactoryTestApp a = open();
        // Row 2 only asks for an earphone; a plug broadcast with state 0 changes nothing, while
        // state 1 followed by key code 114 passes both earphone rows 2 and 3.
        click(a, 2);
        assertEquals("Insert earphone", ShadowToast.getTextOfLatestToast());
        TestHost.broadcast(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(Color.BLACK, colour(a, 2));
        TestHost.broadcast(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(a.onKeyDown(114, new KeyEvent(KeyEvent.ACTION_DOWN, 114)));
        TestHost.idle();
        assertEquals(Color.BLUE, colour(a, 2));
        assertEquals(Color.BLUE, colour(a, 3));
        assertEquals(Arrays.asList("32P", "33P"), sent());
    }

    @Test
    public void btRowTurnsBluetoothOffAndPassesAfterFourSeconds() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        FactoryTestApp a = open();
        // With Bluetooth on, the tap on row 4 turns it off and leaves scan mode connectable; the
        // pass is delayed, so the row is still black after 3 s and blue after 4 s of looper time.
        click(a, 4);
        assertEquals("Bluetooth is already on. Now turning off...", ShadowToast.getTextOfLatestToast());
        assertFalse(bt.isEnabled());
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, bt.getScanMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Color.BLACK, colour(a, 4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.BLUE, colour(a, 4));
        assertEquals(Arrays.asList("23P"), sent());
    }

    @Test
    public void btRowTurnsBluetoothOnAndMakesItDiscoverableAfterSevenSeconds() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(false);
        FactoryTestApp a = open();
        // With Bluetooth off, the tap turns it on; after 7 s of looper time the row passes and the
        // adapter is discoverable with a 3600 s timeout.
        click(a, 4);
        assertEquals("Turining on the bluetooth!! Please wait...", ShadowToast.getTextOfLatestToast());
        assertTrue(bt.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Color.BLACK, colour(a, 4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.BLUE, colour(a, 4));
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, bt.getScanMode());
        assertEquals(Duration.ofSeconds(3600), bt.getDiscoverableTimeout());
        assertEquals(Arrays.asList("23P"), sent());
    }

    @Test
    public void leftSpeakerRowPassesWhenTheToneStartsAndASecondTapStopsIt() {
        TestHost.knowAllMedia();
        FactoryTestApp a = open();
        click(a, 5);
        // The row passes as soon as playback starts, before any second tap.
        assertEquals(Color.BLUE, colour(a, 5));
        // mMediaPlayer is read by reflection to hold the first player and later check that it was
        // released.
        MediaPlayer first = ReflectionHelpers.getField(a, "mMediaPlayer");
        click(a, 5);
        // The second tap only stops playback, so still only one 25P has been sent.
        assertEquals(Arrays.asList("25P"), sent());
        click(a, 5); // plays again on a new player; the old one is let go, as is the last on leaving
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = ReflectionHelpers.getField(a, "mMediaPlayer");
        // Destroying the activity must release the player it still holds, leaving it in the END
        // state.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void sdCardRowFailsWithoutCardAndPassesWhenMounted() {
        FactoryTestApp a = open();
        click(a, 8);
        assertEquals("No Card Memory. Insert Card", ShadowToast.getTextOfLatestToast());
        // With no card, the tap fails row 8 (19F); a later mount broadcast passes it (19P), so
        // both entries are sent in that order.
        assertEquals(Color.RED, colour(a, 8));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHost.broadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        assertEquals(Color.BLUE, colour(a, 8));
        assertEquals(Arrays.asList("19F", "19P"), sent());

        shadowOf(app).clearBroadcastIntents();
        forgetSavedResults();
        FactoryTestApp b = open(); // a mounted card passes the row as soon as it is drawn
        assertEquals("SDCard Inserted", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.BLUE, colour(b, 8));
        assertEquals(Arrays.asList("19P"), sent());
    }

    @Test
    @Config(qualifiers = "land") // row 8 is below the screen, not drawn yet
    public void sdCardMountedWhileItsRowIsOffScreenPassesThatRow() {
        // In landscape the list shows fewer rows, so row 8 has no view when the mount broadcast
        // arrives; the pass must still be sent and then shown once the row is scrolled into view.
        ListView l = list(open());
        assertTrue(l.getLastVisiblePosition() < 8);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHost.broadcast(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        assertEquals(Arrays.asList("19P"), sent());
        l.setSelection(8);
        TestHost.idle();
        assertEquals(Color.BLUE, colour(c.get(), 8));
    }

    @Test
    public void backTwiceInTimeLeavesReleasingTheWakeLockAndHomeKey() {
        FactoryTestApp a = open();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Opening the menu takes a wake lock that leaving must release.
        assertTrue(lock.isHeld());
        long[] presses = { 1000, 1050, 1600, 1900 }; // first, too soon, too late, in time
        for (int i = 0; i < presses.length; i++) {
            // Down time and event time are both the press time in milliseconds, giving gaps of 50,
            // 550 and 300 ms after each previous press.
            a.onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(presses[i], presses[i], KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            // Only the fourth press may finish the activity.
            assertEquals(i == presses.length - 1, a.isFinishing());
        }
        assertFalse(lock.isHeld());
        assertTrue(broadcastSent("com.4dmech.enablehomekey"));
        assertTrue(broadcastSent("com.4dmech.enablehomekey.afterkeypadtest"));
    }

    @Test
    public void transFactorytestAppAtBootWakesTheScreenAndFinishes() {
        SystemProperties.set("gsm.default.esn", "TRUE");
        TestHost.broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The activity is built from the very intent the boot receiver recorded.
        Intent boot = shadowOf(app).getNextStartedActivity();
        TransFactorytestApp a = Robolectric.buildActivity(TransFactorytestApp.class, boot).setup().get();

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock's flags are read by reflection and masked, so only ACQUIRE_CAUSES_WAKEUP has to
        // be among them.
        int flags = ReflectionHelpers.getField(lock, "mFlags");
        assertEquals(PowerManager.ACQUIRE_CAUSES_WAKEUP, flags & PowerManager.ACQUIRE_CAUSES_WAKEUP);
        assertTrue(broadcastSent("com.4dmech.disablehomekey"));
        // TransFactorytestApp finishes during setup, after taking the wake lock and sending the
        // home-key disable broadcast.
        assertTrue(a.isFinishing());
    }
}
