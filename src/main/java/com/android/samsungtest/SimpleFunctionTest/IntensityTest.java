/*
 * Turns light-sensor readings into a pass once the lux has crossed the threshold both ways, in
 * either order. The listener and the wake lock are held only from onResume to onPause. The seen
 * flags survive a pause, so a reading taken before the pause still counts. Every key is swallowed,
 * and the only way out is the timed double BACK, which compares each key's event time with the one
 * stored before it.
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
 * Shows the light sensor's lux. A reading below BRIGHT_LUX is dark, any other bright. Once both
 * dark and bright were seen it finishes with 33; BACK twice 300..1500 ms apart leaves with 0.
 */
public class IntensityTest extends Activity implements SensorEventListener {
	private final String LOG_TAG = "IntensityTest";
	private static final float BRIGHT_LUX = 50;

	PowerManager.WakeLock wl;
	private SensorManager mSensorManager;
	private TextView mText;
	private boolean mDarkSeen = false;
	private boolean mBrightSeen = false;

	/**
	 * The previous and current key press, kept for BackKeyCheck. mPrevTime stays 0 until a press
	 * is stored, and the check treats 0 as no earlier press.
	 */
	private int mPrevKey;
	private long mPrevTime;
	private int mCurrKey;
	private long mCurrTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = new TextView(this);
		mText.setText("LIGHT SENSOR TEST\n\nCover the sensor, then light it");
		setContentView(mText);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		wl.acquire();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
				SensorManager.SENSOR_DELAY_NORMAL);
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
		float lux = event.values[0];
		// A reading of exactly BRIGHT_LUX counts as bright: 49.9 is dark and 50.0 is bright.
		boolean dark = lux < BRIGHT_LUX;
		if (dark) {
			mDarkSeen = true;
		} else {
			mBrightSeen = true;
		}
		mText.setText("LIGHT SENSOR TEST\n\nLux : " + lux + "\n" + (dark ? "Dark" : "Bright"));
		if (mDarkSeen && mBrightSeen) {
			Log.i(LOG_TAG, "Pass");
			// Unregistering first keeps later readings from setting the result again while the
			// activity closes.
			mSensorManager.unregisterListener(this);
			setResult(33);
			finish();
		}
	}

	/**
	 * Only BACK reaches BackKeyCheck, because the key code is tested first. Other keys pressed
	 * between two BACK presses therefore don't break the pair.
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
	 * Example: BACK at 1000 and then BACK at 1400 returns true. BACK at 1000 and then at 1200 is
	 * only 200 ms apart, so 1200 is stored instead, and a third BACK at 1600 passes.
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
