/*
 * Dials codes and sends broadcasts to the factory test receiver, then checks what it did. The
 * checks cover the activity or service started, Bluetooth and audio state, toasts, copied files
 * and reply broadcasts. The stub SensorManager supplies the magnetic chip results and is reset
 * before each test, so only magneticChipAnswersEachStatus has results preset. Delayed Bluetooth
 * work is advanced with the main looper's idle clock, while the speaker timer is waited for with
 * real sleeps.
 */
package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.android.samsungtest.SimpleFunctionTest.LoopbackTest;
import com.android.samsungtest.SimpleFunctionTest.SFTest;
import com.android.samsungtest.SimpleFunctionTest.WLanRFTest;
import com.android.samsungtest.SimpleFunctionTest.button_grip;
import com.android.samsungtest.TestHost;

import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.hardware.SensorManager;

@RunWith(RobolectricTestRunner.class)
public class FactoryTestBroadcastReceiverTest {
    /**
     * Prefix of the broadcast actions these tests send and expect back.
     */
    private static final String P = "com.android.samsungtest.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void chip() {
        // Reset leaves the stub with no factory test results, the case that
        // magneticWithoutAChipFailsEachStatus expects.
        SensorManager.getDefault().reset();
    }

    private Intent opened(String code) {
        TestHost.dial(app, code);
        // Returns the next recorded started activity, so each call uses up one; a code that starts
        // nothing gives null.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running the delayed posts that fall due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void codesOpenTheirScreens() {
        // Both codes open LoopbackTest, each with RemoteCall true.
        for (String code : new String[] {"$$2", "0283"}) {
            Intent i = opened(code);
            assertEquals(LoopbackTest.class.getName(), i.getComponent().getClassName());
            assertTrue(i.getBooleanExtra("RemoteCall", false));
        }
        assertEquals(BluetoothSearchTest.class.getName(), opened("$$9").getComponent().getClassName());
        assertEquals(WLanRFTest.class.getName(), opened("WLan_RF_Test").getComponent().getClassName());
        assertEquals(SFTest.class.getName(), opened("436324").getComponent().getClassName());
        assertEquals(button_grip.class.getName(), opened("4747").getComponent().getClassName());
    }

    @Test
    public void code0CopiesTheToneAndOpensTheMusicPlayer() throws Exception {
        Intent i = opened("$$0");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("audio/mp3", i.getType());
        // The music player is pointed at the copy in the app's files directory, whose bytes must
        // equal the raw mp3_1khz resource.
        assertEquals("file:///data/data/com.android.samsungtest.FactoryTest/files/mp3_1khz.mp3", i.getDataString());
        try (InputStream raw = app.getResources().openRawResource(R.raw.mp3_1khz)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(app.getFileStreamPath("mp3_1khz.mp3").toPath()));
        }
    }

    @Test
    public void code8TurnsBluetoothOnDiscoverableThenOff() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // The first dial, with Bluetooth off, only schedules the work: the adapter is still off at
        // once, on after 3 s, and discoverable after 10 s more.
        TestHost.dial(app, "$$8");
        assertEquals("After 10 seconds, My devices is can be discoverable!", ShadowToast.getTextOfLatestToast());
        assertFalse(bt.isEnabled());
        idleFor(3000);
        assertTrue(bt.isEnabled());
        idleFor(10000);
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, bt.getScanMode());
        assertEquals("My device can be discoverable!", ShadowToast.getTextOfLatestToast());

        long before = System.currentTimeMillis();
        // Dialing again while Bluetooth is on ends discovery, turns Bluetooth off and stores a
        // discoverable end time no earlier than just before the dial.
        TestHost.dial(app, "$$8");
        assertEquals("Bluetooth'state is changed to Off!! wait for seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, bt.getScanMode());
        assertFalse(bt.isEnabled());
        long end = app.getSharedPreferences("bluetooth_settings", Context.MODE_PRIVATE)
                .getLong("discoverable_end_timestamp", 0);
        assertTrue(end >= before);
    }

    /**
     * Counts the Timer run log lines under the Speaker_Test tag, the test's only view of the
     * speaker timer ticking.
     */
    private int timerRuns() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Speaker_Test")) {
            n += item.msg.equals("Timer run") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void starCodeRingsAtFullVolumeUntilAStopCode() throws Exception {
        TestHost.knowAllMedia();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Silent mode and ring volume 0 are set first, so the dial must visibly restore normal
        // mode and maximum ring volume.
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        TestHost.dial(app, "$*");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_RING), am.getStreamVolume(AudioManager.STREAM_RING));
        // Polls up to 50 times at 100 ms, 5 s in all, for the first timer tick.
        for (int k = 0; k < 50 && timerRuns() == 0; k++) {
            Thread.sleep(100);
        }
        assertTrue(timerRuns() > 0);

        TestHost.dial(app, "$0");
        int runs = timerRuns();
        // After the stop code, the count must not grow over 1.5 s.
        Thread.sleep(1500);
        assertEquals(runs, timerRuns());
    }

    @Test
    public void socResetReportsTheMissingFuelGauge() {
        TestHost.dial(app, "SOCRESET");
        // The leading space is part of the expected toast text.
        assertEquals(" SOC Reset exception!", ShadowToast.getTextOfLatestToast());
    }

    private Intent magnetic(String status) {
        TestHost.broadcast(app, new Intent(P + "MagneticTest_yamaha").putExtra("STATUS", status));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The reply is taken as the last recorded broadcast, so it must be sent after the request
        // and have the Magnetic_Result action.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(P + "Magnetic_Result", last.getAction());
        return last;
    }

    private void assertMagnetic(String status, int type, int result, String data) {
        Intent r = magnetic(status);
        assertEquals(type, r.getIntExtra("TYPE", -1));
        assertEquals(result, r.getIntExtra("STATUS", -1));
        assertEquals(data, r.getStringExtra("DATA"));
    }

    @Test
    public void magneticChipAnswersEachStatus() {
        SensorManager chip = SensorManager.getDefault();
        // Results are preset on the stub chip; each reply must carry its TYPE, STATUS 1 and the
        // DATA text, and the dac_value reply shows fields padded to three characters, so 120, -3
        // and 0 give "120-3 0  ".
        chip.setFactoryTestResult(1, 0);
        chip.setFactoryTestResult(2, 0, 1, 23);
        chip.setFactoryTestResult(4, 0, 5, 9, 9);
        chip.setFactoryTestResult(3, 0, 120, -3, 0);
        chip.setFactoryTestResult(5, 0);
        assertMagnetic("result", 1, 1, null);
        assertMagnetic("temp", 2, 1, "123 ");
        assertMagnetic("adc_value", 3, 1, "5  0  0  ");
        assertMagnetic("dac_value", 4, 1, "120-3 0  ");
        assertMagnetic("self_test", 5, 1, null);
    }

    @Test
    public void magneticWithoutAChipFailsEachStatus() {
        String[] modes = {"result", "temp", "adc_value", "dac_value", "self_test"};
        // modes[type - 1] pairs each status with its reply TYPE, 1 for result through 5 for
        // self_test; with no preset results, every reply has STATUS 0.
        for (int type = 1; type <= 5; type++) {
            Intent r = magnetic(modes[type - 1]);
            assertEquals(type, r.getIntExtra("TYPE", -1));
            assertEquals(0, r.getIntExtra("STATUS", -1));
        }
    }

    @Test
    public void speakerActionsStartAndStopTheSpeakerService() {
        for (String spk : new String[] {"MAX", "MIN", "MAX_L", "MIN_L", "MAX_R", "MIN_R"}) {
            // Each SPEAKER_TEST_<name>_2 action starts SpeakerTestService with <name> as the SPK
            // extra; SPEAKER_TEST_OFF_2 stops it.
            TestHost.broadcast(app, new Intent(P + "SPEAKER_TEST_" + spk + "_2"));
            Intent i = shadowOf(app).getNextStartedService();
            assertEquals(SpeakerTestService.class.getName(), i.getComponent().getClassName());
            assertEquals(spk, i.getStringExtra("SPK"));
        }
        TestHost.broadcast(app, new Intent(P + "SPEAKER_TEST_OFF_2"));
        assertEquals(SpeakerTestService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void mp3ActionsStartAndStopTheMp3Service() {
        // MP3_TEST_START_2 starts MP3TestService with MP3 set to START; MP3_TEST_STOP_2 stops it.
        TestHost.broadcast(app, new Intent(P + "MP3_TEST_START_2"));
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(MP3TestService.class.getName(), i.getComponent().getClassName());
        assertEquals("START", i.getStringExtra("MP3"));
        TestHost.broadcast(app, new Intent(P + "MP3_TEST_STOP_2"));
        assertEquals(MP3TestService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
