/*
 * Checks the sensor screen's first content child: it must be a button labelled Calibration, and
 * one click on it must leave exactly one calibration, mode 2, recorded on the SensorManager from
 * getDefault.
 */
package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.hardware.SensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorTestTest {
    @Test
    public void calibrationClickAsksForMode2() {
        // getDefault is read again after the click, so the reset before the screen is built keeps
        // the recorded calibrations down to this test's click, which the list of one at the end
        // depends on.
        SensorManager.getDefault().reset();
        SensorTest screen = Robolectric.buildActivity(SensorTest.class).setup().get();
        Button calibration = (Button) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Calibration", calibration.getText().toString());
        calibration.performClick();
        assertEquals(Arrays.asList(2), SensorManager.getDefault().getCalibrations());
    }
}
