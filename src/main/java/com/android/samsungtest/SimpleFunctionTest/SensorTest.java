/*
 * Stores the default sensor manager in a package-visible field before the button and its listener
 * are created, so the field is already set when any click arrives. No result is set, and keys keep
 * their default handling.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import stubs.hardware.SensorManager;

/**
 * One "Calibration" button; each click asks the sensor manager for calibration mode 2.
 */
public class SensorTest extends Activity {
	SensorManager mSensorManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSensorManager = SensorManager.getDefault();

		Button calibration = new Button(this);
		calibration.setText("Calibration");
		calibration.setOnClickListener(new CalibrationClickListener(this));
		setContentView(calibration);
	}
}
