/*
 * Runs OrientationTest and button_sensor against Robolectric's shadow sensor manager. A test first
 * adds a sensor of the needed type, builds the activity, then pushes readings through send and
 * checks the views, the finishing state and the result code. OrientationTest is given two real
 * JPEG byte arrays as its Mega_data and Vga_data extras. button_sensor is closed with two BACK
 * presses at chosen event times.
 */
package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    /**
     * Both sensor and send get the sensor service from this application, so they reach the same
     * shadow manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Adds a sensor of the type to the device; its events go to every registered listener. */
    private Sensor sensor(int type) {
        // Each test calls this before building its activity, so the sensor is already on the
        // device when the screen starts.
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
        return s;
    }

    /**
     * The values go into the event in the order given (x, y, z for the accelerometer), along with
     * the sensor passed in.
     */
    private void send(Sensor s, float... values) {
        ShadowSensorManager sm = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(values).build());
    }

    /**
     * A 64x48 bitmap compressed at quality 90 gives real JPEG bytes rather than arbitrary data.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Down time and event time are both set to time, so the gap between two calls is the gap
     * between their time arguments. Only ACTION_DOWN is sent.
     */
    private static void back(Activity a, long time) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }

    @Test
    public void orientationPassesOnlyOnVerticalThenHorizontal() {
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        Intent i = new Intent(app, OrientationTest.class).putExtra("Mega_data", jpeg()).putExtra("Vga_data", jpeg());
        OrientationTest a = Robolectric.buildActivity(OrientationTest.class, i).setup().get();

        send(acc, -7f, 0f, 0f); // horizontal first does not count
        // For the reading (-7, 0, 0), the X view is expected to read "X : 168.0".
        assertEquals("X : 168.0", ((TextView) a.findViewById(R.id.x_d)).getText().toString());
        send(acc, 0f, 9.8f, 0f); // vertical
        assertFalse(a.isFinishing());
        send(acc, -7f, 0f, 0f); // horizontal
        assertTrue(a.isFinishing());
        // After a vertical reading followed by a horizontal one, the screen is expected to finish
        // with code 31.
        assertEquals(31, shadowOf(a).getResultCode());
    }

    @Test
    public void orientationStillReadsAfterPauseAndResume() {
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        Intent i = new Intent(app, OrientationTest.class).putExtra("Mega_data", jpeg()).putExtra("Vga_data", jpeg());
        // Pausing and resuming before any reading checks that events still reach the screen after
        // resume, judged by the code 31 result alone.
        OrientationTest a = Robolectric.buildActivity(OrientationTest.class, i).setup().pause().resume().get();
        send(acc, 0f, 9.8f, 0f);
        send(acc, -7f, 0f, 0f);
        assertEquals(31, shadowOf(a).getResultCode());
    }

    @Test
    public void magneticScreenShowsItsResultsAndDegreeAndReturns207() {
        Sensor orientation = sensor(Sensor.TYPE_ORIENTATION);
        button_sensor a = Robolectric.buildActivity(button_sensor.class).setup().get();
        // Before any reading, the screen is expected to show Fail and zero DAC values. This class
        // sets no chip results.
        assertEquals("Fail", ((TextView) a.findViewById(R.id.measure_result)).getText().toString());
        assertEquals("X:0,  Y:0,  Z:0", ((TextView) a.findViewById(R.id.dac_xyz)).getText().toString());

        // The first value of the orientation reading is expected to appear unchanged as the degree
        // text.
        send(orientation, 123.5f, 0f, 0f);
        assertEquals("123.5", ((TextView) a.findViewById(R.id.DEGREE_RESULT)).getText().toString());

        // These presses are 800 ms apart (1000 and 1800), against 300 ms for the magnetic screen
        // test. After both, the screen is expected to finish with code 207.
        back(a, 1000);
        back(a, 1800);
        assertTrue(a.isFinishing());
        assertEquals(207, shadowOf(a).getResultCode());
    }
}
