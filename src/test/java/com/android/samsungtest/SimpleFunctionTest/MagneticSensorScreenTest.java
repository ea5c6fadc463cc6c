package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.hardware.SensorManager;

@RunWith(RobolectricTestRunner.class)
public class MagneticSensorScreenTest {
    @Before
    public void setUp() {
        SensorManager chip = SensorManager.getDefault();
        chip.reset();
        // The numbers after the status are the data that FactoryTest_yamaha copies into the
        // caller's array, cut to the shorter of the two lengths.
        chip.setFactoryTestResult(1, 0);
        chip.setFactoryTestResult(2, 0, 1, 25, 0);
        chip.setFactoryTestResult(3, 0, 10, 20, 30);
        chip.setFactoryTestResult(4, 0, 5, 24, 0);
        chip.setFactoryTestResult(5, 0);
    }

    /** Opens the screen as the factory menu does, then closes it with two BACK presses 300 ms apart. */
    private static MagneticSensorTest runAndClose() {
        Intent fromMenu = new Intent("android.intent.action.MAIN").putExtra("MAGNETIC_TEST_START", "MAGNETIC_TEST_START");
        MagneticSensorTest a = Robolectric.buildActivity(MagneticSensorTest.class, fromMenu).setup().get();
        // The event times, 1000 and then 1300, are the only gap between presses the screen can
        // see. isFinishing is checked only after both presses.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(1000, 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(1300, 1300, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void fiveStepsPassingGive207() {
        MagneticSensorTest a = runAndClose();
        assertEquals("PASS", ((TextView) a.findViewById(R.id.magnetic_sensor_result)).getText().toString());
        // With status 0 for all five types, the screen is expected to show PASS and finish with
        // code 207.
        assertEquals(207, shadowOf(a).getResultCode());
    }

    @Test
    public void oneFailingStepGivesNo207() {
        SensorManager.getDefault().setFactoryTestResult(4, -1);
        MagneticSensorTest a = runAndClose();
        assertEquals("FAIL", ((TextView) a.findViewById(R.id.magnetic_sensor_result)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
