/*
 * Exercises the RIL support receiver one broadcast at a time. It checks the byte requests sent to
 * the default phone, plus any activities started, broadcasts sent and settings or properties
 * written. Each test resets the phone, sends intents through TestHost.broadcast and ends with
 * assertModem. assertModem compares the requests and then clears them, so a later call sees only
 * new ones. Expected requests are built with b; in every one here except the grip requests, the
 * third byte equals the array's length. Timed replies are reached by idling the main looper.
 */
package com.android.samsungtest.RilSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.android.samsungtest.FactoryTest.R;
import com.android.samsungtest.SimpleFunctionTest.LoopbackTest;
import com.android.samsungtest.TestHost;
import com.android.samsungtest.camera.Camera;

import stubs.telephony.PhoneFactory;

@RunWith(RobolectricTestRunner.class)
public class RilSupportBroadcastReceiverTest {
    private static final String P = "com.android.samsungtest.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void modem() {
        PhoneFactory.getDefaultPhone().reset();
    }

    private void send(Intent i) {
        TestHost.broadcast(app, i);
    }

    /**
     * Keeps the low eight bits of each int. Values above 0x7F, such as 0xA3, become the same
     * negative byte a cast gives, and characters such as 'P' become their code.
     */
    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int k = 0; k < v.length; k++) {
            r[k] = (byte) v[k];
        }
        return r;
    }

    /** Asserts the requests the modem received since the last call, and forgets them. */
    private static void assertModem(byte[]... expected) {
        List<byte[]> sent = PhoneFactory.getDefaultPhone().getRequests();
        // The list is fetched before the reset. Calling with no arguments asserts that nothing was
        // sent.
        PhoneFactory.getDefaultPhone().reset();
        assertEquals(expected.length, sent.size());
        for (int k = 0; k < expected.length; k++) {
            assertArrayEquals(expected[k], sent.get(k));
        }
    }

    /** The actions the app broadcast, in order, starting with the given prefix. */
    private List<String> broadcasts(String prefix) {
        List<String> r = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Intents with no action are skipped instead of failing on startsWith.
            if (i.getAction() != null && i.getAction().startsWith(prefix)) {
                r.add(i.getAction());
            }
        }
        return r;
    }

    @Test
    public void sendResultToRilWritesOnlyPassOrFail() {
        send(new Intent(P + "SendResultToRil").putExtra("FUNCTION", "19").putExtra("RESULT", "P"));
        send(new Intent(P + "SendResultToRil").putExtra("FUNCTION", "38").putExtra("RESULT", "F"));
        send(new Intent(P + "SendResultToRil").putExtra("FUNCTION", "38").putExtra("RESULT", "N"));
        // N is neither pass nor fail, so the third broadcast sends nothing. FUNCTION is written as
        // one byte holding its decimal value, 19 or 38.
        assertModem(b(0x11, 0x04, 5, 19, 'P'), b(0x11, 0x04, 5, 38, 'F'));
    }

    @Test
    public void sendGetResultToRilAsksForTheResult() {
        send(new Intent(P + "SendGetResultToRil").putExtra("READ_TYPE", "0").putExtra("INDEX", "27"));
        assertModem(b(0x11, 0x05, 5, 0, 27));
    }

    @Test
    public void sendGetResultToRilRspStoresTheResultsForTheUi() {
        Intent i = new Intent(P + "SendGetResultToRilRsp");
        String expected = "";
        for (String t : new String[] {"T19", "T20", "T21", "T22", "T23", "T25", "T32", "T33", "T34", "T38", "T39"}) {
            // T20 gets 78 and every other tag gets 80. The stored property must be tag followed by
            // code in exactly this order, e.g. T1980T2078T2180 and so on.
            String code = t.equals("T20") ? "78" : "80";
            i.putExtra(t, code);
            expected += t + code;
        }
        send(i);
        assertEquals(expected, SystemProperties.get("ril.cdma.factoryprocessresult"));
        assertEquals("TRUE", SystemProperties.get("ril.cdma.factory_receive"));
    }

    @Test
    public void loopbackStatusStartsAndStopsTheLoopbackScreen() {
        send(new Intent(P + "SimpleFunctionTest.LoopbackTest").putExtra("STATUS", "1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoopbackTest.class.getName(), started.getComponent().getClassName());
        // STATUS 1 opens LoopbackTest and echoes 1 in the last byte. STATUS 0 below sends the stop
        // broadcast instead of starting an activity, and echoes 0.
        assertModem(b(0x0C, 0x04, 5, 1, 1));

        send(new Intent(P + "SimpleFunctionTest.LoopbackTest").putExtra("STATUS", "0"));
        assertEquals(1, broadcasts("com.android.LoopbackTest.Stop").size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertModem(b(0x0C, 0x04, 5, 1, 0));
    }

    @Test
    public void code767_3855OpensFactoryReset() {
        TestHost.dial(app, "767*3855");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings", started.getComponent().getPackageName());
        assertEquals("com.android.settings.SecFactoryReset", started.getComponent().getClassName());
        assertEquals("TRUE", started.getStringExtra("FACTORY"));
    }

    @Test
    public void externalMemoryTestReportsMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        send(new Intent(P + "ExternalMemoryTest"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        send(new Intent(P + "ExternalMemoryTest"));
        // Read-only still counts as mounted and reports 1; removed reports 0.
        assertModem(b(0x11, 0x01, 4, 1), b(0x11, 0x01, 4, 0));
    }

    @Test
    public void dftExternalMemoryTestReportsState() {
        for (String state : new String[] {Environment.MEDIA_MOUNTED, Environment.MEDIA_CHECKING, Environment.MEDIA_UNMOUNTED}) {
            ShadowEnvironment.setExternalStorageState(state);
            send(new Intent(P + "DFTExternalMemoryTest"));
        }
        // Mounted, checking and unmounted map to 2, 1 and 0.
        assertModem(b(0x11, 0x0A, 4, 2), b(0x11, 0x0A, 4, 1), b(0x11, 0x0A, 4, 0));
    }

    private Intent magnetic(int type, int status, String data) {
        return new Intent(P + "Magnetic_Result").putExtra("TYPE", type).putExtra("STATUS", status).putExtra("DATA", data);
    }

    @Test
    public void magneticResultTypesGoToTheModem() {
        send(magnetic(1, 1, null));
        send(magnetic(2, 1, "25"));
        send(magnetic(2, 0, "25"));
        send(magnetic(3, 1, "-12"));
        send(magnetic(4, 1, "7"));
        send(magnetic(5, 0, null));
        send(magnetic(6, 1, "9"));
        // Traced in order: TYPE 1 becomes sub-function 0, TYPE 2 becomes 1, TYPE 3 stays 3, TYPE 4
        // becomes 2 and TYPE 5 becomes 4, each followed by STATUS. DATA characters are appended
        // only when STATUS is 1, as the second TYPE 2 send shows. The length byte grows with them:
        // 7 for "25" and 8 for "-12". TYPE 6 sends nothing, so seven sends give six requests.
        assertModem(b(0x11, 0x02, 5, 0, 1), b(0x11, 0x02, 7, 1, 1, '2', '5'), b(0x11, 0x02, 5, 1, 0),
                b(0x11, 0x02, 8, 3, 1, '-', '1', '2'), b(0x11, 0x02, 6, 2, 1, '7'), b(0x11, 0x02, 5, 4, 0));
    }

    /**
     * The defaults of -1 and 0 make a missing camera_id fail, while a missing flash_enable reads
     * as off. ommision_test must be set on every launch.
     */
    private void assertCameraStarted(int id, int flash) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Camera.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("camera_id", -1));
        assertEquals(flash, started.getIntExtra("flash_enable", 0));
        assertTrue(started.getBooleanExtra("ommision_test", false));
    }

    @Test
    public void cameraStartStopAndFlashDriveTheCamera() {
        send(new Intent(P + "CameraStop"));
        send(new Intent(P + "CameraStart").putExtra("camera_id", Camera.FRONT));
        // The stop before any start sends no modem request. The front-camera start opens camera 1
        // and broadcasts no CameraStart.Status.
        assertCameraStarted(1, 0);
        assertEquals(0, broadcasts(P + "CameraStart.Status").size());
        send(new Intent(P + "CameraStart"));
        assertCameraStarted(0, 0);
        // The back-camera start without extras uses camera 0 and does broadcast a start status.
        assertEquals(1, broadcasts(P + "CameraStart.Status").size());
        send(new Intent(P + "CameraStart").putExtra("flash_enable", 1));
        assertCameraStarted(0, 1);
        send(new Intent(P + "CameraFlash.Off"));
        send(new Intent(P + "CameraFlash.On"));
        // The next launch after the flash off/on pair is the back camera with flash 1. Across the
        // whole test, two start and two stop status broadcasts go out and the modem receives
        // nothing.
        assertCameraStarted(0, 1);
        assertEquals(2, broadcasts(P + "CameraStart.Status").size());
        assertEquals(2, broadcasts(P + "CameraStop.Status").size());
        assertModem();
    }

    @Test
    public void cameraStatusIsRelayed() {
        send(new Intent(P + "CameraStartStatus"));
        // The update request is the second recorded broadcast and carries DIAG_TEST_MODE true. The
        // modem gets nothing until a status arrives.
        Intent req = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(P + "CameraStartStatusUpdateReq", req.getAction());
        assertTrue(req.getBooleanExtra(P + "DIAG_TEST_MODE", false));
        assertModem();

        send(new Intent(P + "CameraStartStatusUpdate").putExtra("STATUS", 1));
        send(new Intent(P + "CameraStopStatus"));
        send(new Intent(P + "CameraStart.Fail"));
        send(new Intent(P + "CameraStart.Pass"));
        send(new Intent(P + "CameraStop.Pass"));
        send(new Intent(P + "CameraStop.Fail"));
        // The update echoes STATUS 1 and CameraStopStatus gives 0. A pass of start or stop gives 1
        // and a fail gives 0.
        assertModem(b(0x11, 0x07, 4, 1), b(0x11, 0x07, 4, 0), b(0x11, 0x07, 4, 0), b(0x11, 0x07, 4, 1),
                b(0x11, 0x07, 4, 1), b(0x11, 0x07, 4, 0));
    }

    @Test
    public void resetAckRepliesAfter15sOncePerProcess() {
        // isFirst is static, so it is set here to keep the outcome independent of earlier tests in
        // the same process.
        RilSupportBroadcastReceiver.isFirst = true;
        send(new Intent(P + "RESETACK"));
        // The second RESETACK adds no reply, so only one request appears.
        send(new Intent(P + "RESETACK"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertModem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reply lands at exactly 15 seconds, not at 14, with 2 in the last byte.
        assertModem(b(0x11, 0x0B, 4, 2));
    }

    @Test
    public void selectiveAckRepliesAfter15s() {
        send(new Intent(P + "SELECTIVEACK"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertModem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Like RESETACK, the reply waits the full 15 seconds.
        assertModem(b(0x11, 0x0F, 4, 2));
    }

    @Test
    public void memoryFormatAndFormatCheck() {
        send(new Intent(P + "MemoryFormatCmd"));
        send(new Intent(P + "MemoryFormatCheck"));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        send(new Intent(P + "MemoryFormatCheck"));
        // The command replies 0,1. The check reports 0 before any stats are registered for the
        // data directory, and 1 once 500 of 1000 blocks are free.
        assertModem(b(0x11, 0x0E, 5, 0, 1), b(0x11, 0x0E, 5, 2, 0), b(0x11, 0x0E, 5, 2, 1));
    }

    @Test
    public void memorySizeCheckReportsTheFreeSpaceBucket() {
        // 1,500,000 blocks of 4096 bytes: about 6 GB free, bucket 3 (4 GB and up).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1500000, 1500000);
        send(new Intent(P + "MemorySizeCheck"));
        // About 200 MB free (no "GB" in the text), then about 150 GB (no decimal point): buckets 0 and 8.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 50000, 50000);
        send(new Intent(P + "MemorySizeCheck"));
        // 36,621,094 blocks of 4096 bytes is 150,000,001,024 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 40000000, 36621094, 36621094);
        send(new Intent(P + "MemorySizeCheck"));
        assertModem(b(0x11, 0x0E, 5, 1, 3), b(0x11, 0x0E, 5, 1, 0), b(0x11, 0x0E, 5, 1, 8));
    }

    @Test
    public void gyroTempWithoutItsFileSendsNothing() {
        send(new Intent(P + "Gyro_Temp"));
        // With no temperature file present, the receiver stays silent.
        assertModem();
    }

    @Test
    public void speakerLevelsAreRelayedAndAnswered() {
        AudioManager am = app.getSystemService(AudioManager.class);
        // Music volume starts at 1, so the final check shows the receiver raised it to the
        // maximum.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        String[] levels = {"MAX", "MIN", "MAX_L", "MIN_L", "MAX_R", "MIN_R", "OFF"};
        List<String> relayed = new ArrayList<String>();
        for (String level : levels) {
            send(new Intent(P + "SPEAKER_TEST_" + level));
            relayed.add(P + "SPEAKER_TEST_" + level + "_2");
        }
        List<String> sent = broadcasts(P + "SPEAKER_TEST_");
        // Keeping only actions ending in _2 leaves the relays, whatever else was recorded under
        // the prefix.
        sent.removeIf(a -> !a.endsWith("_2"));
        assertEquals(relayed, sent);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        byte[] ok = b(0x11, 0x0D, 4, 1);
        // Every level, OFF included, gets the same acknowledgement.
        assertModem(ok, ok, ok, ok, ok, ok, ok);
    }

    @Test
    public void testHistoryShowsTheModemReply() {
        Intent history = new Intent(P + "RilSupport.RilSupportBroadcastReceiver.TEST_HISTORY");
        send(history);
        // Without a queued reply the request is still sent, but no result screen opens.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertModem(b(0x11, 0x05, 4, 1));

        byte[] reply = b(4, 'P', 11, 'F');
        // The reply pairs an entry number with a letter: entry 4 passed and entry 11 failed.
        PhoneFactory.getDefaultPhone().queueReply(reply);
        send(history);
        assertModem(b(0x11, 0x05, 4, 1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TestResult.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(reply, started.getByteArrayExtra("test_result"));
        TestResult shown = Robolectric.buildActivity(TestResult.class, started).setup().get();
        String list = ((TextView) shown.findViewById(R.id.view_status)).getText().toString();
        // Entry 7 is absent from the reply and is listed with E.
        assertTrue(list, list.contains("[4] PBA Test : P\n[7] RF CAL : E\n[11] FINAL Test : F\n"));
    }

    /** Grip requests: command, sub-function and payload (their length byte is not the real total). */
    @Test
    public void gripSensorStartAndStop() {
        send(new Intent(P + "SimpleFunctionTest.GripSensorTest"));
        send(new Intent(P + "SimpleFunctionTest.GripSensorTestStop"));
        List<byte[]> sent = PhoneFactory.getDefaultPhone().getRequests();
        assertEquals(2, sent.size());
        for (int k = 0; k < 2; k++) {
            byte[] r = sent.get(k);
            assertEquals(4, r.length);
            assertEquals(0x11, r[0]);
            assertEquals(0x14, r[1]);
            // Start sends 1 and stop sends 0 in the fourth byte; the third byte is not checked.
            assertEquals(1 - k, r[3]);
        }
    }

    @Test
    public void autoRotateOnOffAndRead() throws Exception {
        send(new Intent(P + "AUTO_ROTATE_OFF"));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        send(new Intent(P + "AUTO_ROTATE_READ"));
        send(new Intent(P + "AUTO_ROTATE_ON"));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        send(new Intent(P + "AUTO_ROTATE_READ"));
        // OFF and ON each write the setting and acknowledge 1. READ reports the setting's current
        // value, first 0 and then 1.
        assertModem(b(0x11, 0x0D, 4, 1), b(0x11, 0x0D, 4, 0), b(0x11, 0x0D, 4, 1), b(0x11, 0x0D, 4, 1));
    }

    private void wimax(String test, String extra, Object value) {
        Intent i = new Intent("android.net.wimax.WIMAX_LINE_TEST_" + test);
        String key = "EXTRA_WIMAX_LINE_TEST_" + extra + "_RETURNVAL";
        // Strings and ints go under the same key, so the receiver sees the extra type each case
        // needs.
        send(value instanceof String ? i.putExtra(key, (String) value) : i.putExtra(key, (Integer) value));
    }

    @Test
    public void wimaxLineTestResults() {
        wimax("NAMMODE", "NAMMODE_ON", 1);
        wimax("NAMMODE", "NAMMODE_OFF", 0);
        send(new Intent("android.net.wimax.WIMAX_LINE_TEST_NAMMODE"));
        wimax("POWER", "POWER_ON", 1);
        wimax("POWER", "POWER_OFF", 0);
        wimax("WRITEMAC", "WRITEMAC", 1);
        wimax("READMAC", "READMAC", "0012A3B4C5D6");
        wimax("EEPROMWRITE", "EEPROMWRITE", 1);
        wimax("EEPROMWRITE", "EEPROMWRITE", -1);
        // Nine broadcasts give seven requests, because the NAMMODE broadcast with no result extra
        // and the EEPROMWRITE with -1 send nothing. READMAC turns the twelve hex digits into six
        // bytes, which raises the length byte to 11. A successful EEPROMWRITE uses 0x13 as the
        // second byte in place of 0x11.
        assertModem(b(0x11, 0x11, 5, 1, 1), b(0x11, 0x11, 5, 2, 0), b(0x11, 0x11, 5, 3, 1), b(0x11, 0x11, 5, 4, 0),
                b(0x11, 0x11, 5, 7, 1), b(0x11, 0x11, 11, 8, 1, 0x00, 0x12, 0xA3, 0xB4, 0xC5, 0xD6),
                b(0x11, 0x13, 4, 1));
    }
}
