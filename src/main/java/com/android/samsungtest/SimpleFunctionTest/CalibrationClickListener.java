/*
 * Handles a click by telling the sensor test's sensor manager to run calibration, always passing
 * the argument 2.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.view.View;

class CalibrationClickListener implements View.OnClickListener {
	final SensorTest sensorTest;

	CalibrationClickListener(SensorTest sensorTest) {
		this.sensorTest = sensorTest;
	}

	public void onClick(View v) {
		sensorTest.mSensorManager.runCalibration(2);
	}
}
