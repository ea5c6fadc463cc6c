/*
 * Passes once the proximity sensor has reported both a near and a far reading, in either order.
 * The sensor is looked up once in onCreate. It is used both to register the listener and to give
 * the maximum range that each reading is compared with. Registration and the wake lock last from
 * onResume to onPause, while the seen flags survive pauses.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Shows the proximity sensor's distance and near/far. A reading below the sensor's maximum range
 * is near. Once both near and far were seen it finishes with 32; BACK twice 300..1500 ms apart
 * leaves with 0.
 */
public class ProximityTest extends Activity implements SensorEventListener {
	private final String LOG_TAG = "ProximityTest";

	PowerManager.WakeLock wl;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private TextView mText;
	private boolean mNearSeen = false;
	private boolean mFarSeen = false;

	private int mPrevKey;
	private long mPrevTime;
	private int mCurrKey;
	private long mCurrTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = new TextView(this);
		mText.setText("PROXIMITY TEST\n\nMove a hand close and away");
		setContentView(mText);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	@Override
	public void onResume() {
		super.onResume();
		wl.acquire();
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		Log.e(LOG_TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		wl.release();
		Log.e(LOG_TAG, "onPause");
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		float distance = event.values[0];
		// A reading equal to or above the maximum range is far. With a range of 5, a reading of
		// 5.0 is far and 0.0 is near.
		boolean near = distance < mSensor.getMaximumRange();
		if (near) {
			mNearSeen = true;
		} else {
			mFarSeen = true;
		}
		mText.setText("PROXIMITY TEST\n\nDistance : " + distance + "\n" + (near ? "Near" : "Far"));
		if (mNearSeen && mFarSeen) {
			Log.i(LOG_TAG, "Pass");
			// Unregistering first keeps later readings from setting the result again while the
			// activity finishes.
			mSensorManager.unregisterListener(this);
			setResult(32);
			finish();
		}
	}

	/**
	 * Every key is consumed. Only BACK reaches BackKeyCheck, so other keys between two BACK
	 * presses don't break the pair.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mCurrKey = keyCode;
		mCurrTime = event.getEventTime();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& BackKeyCheck() && event.getRepeatCount() <= 0 && !event.isLongPress()) {
			setResult(0);
			finish();
		}
		return true;
	}

	/**
	 * Example: BACK at 2000 and then BACK at 2500 are 500 ms apart, so this returns true. BACK at
	 * 2000 and then at 4000 stores 4000 and waits for the next press.
	 */
	public boolean BackKeyCheck() {
		if (mPrevKey == KeyEvent.KEYCODE_BACK && mPrevTime != 0
				&& (mCurrTime - mPrevTime) > 300 && (mCurrTime - mPrevTime) < 1500) {
			return true;
		}
		mPrevKey = mCurrKey;
		mPrevTime = mCurrTime;
		return false;
	}
}
