/*
 * Covers three RIL support parts beyond the receiver: the sensor reading service, the TestResult
 * history screen and the FactoryReset screen. The sensor case registers an accelerometer and
 * pushes events through the SensorManager shadow. It then checks the single request sent to the
 * default phone and that the service stops itself. The screen cases build activities directly and
 * read their text views, or advance the main looper to reach a delayed launch.
 */
package com.android.samsungtest.RilSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import stubs.telephony.PhoneFactory;

@RunWith(RobolectricTestRunner.class)
public class RilSupportScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneFactory.getDefaultPhone().reset();
    }

    @Test
    public void sensorReadingServiceSendsOneAccelerometerSample() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering the shadow sensor lets the service find an accelerometer when it asks for
        // one.
        shadowOf(sensors).addSensor(accelerometer);
        ServiceController<SensorReadingService> service =
                Robolectric.buildService(SensorReadingService.class, new Intent(app, SensorReadingService.class)).create().startCommand(0, 1);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 0f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, 2.5f, 9.8f}).build());
        // Two events produce only one request. Its fields are four characters, space padded: -36,
        // 60 and -235. These equal -24×1.5, 24×2.5 and -24×9.8 with the fraction dropped, so the
        // reported sample is the second one.
        assertArrayEquals(new byte[] {0x11, 0x03, 0x0F, ' ', '-', '3', '6', ' ', ' ', '6', '0', '-', '2', '3', '5'},
                PhoneFactory.getDefaultPhone().getRequests().get(0));
        assertEquals(1, PhoneFactory.getDefaultPhone().getRequests().size());
        // After its one request the service stops itself rather than being stopped by the test.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void testResultShowsTheHistoryReply() {
        byte[] reply = {21, 'P', 21, 'F', 23, 'F', 1, 'X'};
        Intent fromRil = new Intent(app, TestResult.class).putExtra("test_result", reply);
        TestResult a = Robolectric.buildActivity(TestResult.class, fromRil).setup().get();
        // The heading reads HIST_NV LIST whatever the reply holds.
        assertEquals("HIST_NV LIST", ((TextView) a.findViewById(R.id.view_status1)).getText().toString());
        String list = ((TextView) a.findViewById(R.id.view_status)).getText().toString();
        // Entry 1 carries X and is shown as E. For entry 21, which appears twice, the P is what is
        // shown.
        assertTrue(list, list.startsWith("[1] SMD function : E\n"));
        assertTrue(list, list.contains("\n[21] Simple Test : P\n"));
        assertTrue(list, list.contains("\n[23] Bluetooth : F\n"));
    }

    @Test
    public void factoryResetOpensTheSettingsResetAfterEightSeconds() {
        Robolectric.buildActivity(FactoryReset.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Nothing starts in the first seven seconds. The launch happens at eight, and by then the
        // wake lock taken on setup has been released.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings/.SecFactoryReset", started.getComponent().flattenToShortString());
        assertEquals("TRUE", started.getStringExtra("FACTORY"));
        assertFalse(lock.isHeld());
    }
}
