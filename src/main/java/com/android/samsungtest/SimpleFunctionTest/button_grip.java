/*
 * The start and stop broadcasts follow onResume and onPause. Leaving by BACK or moving to the
 * background therefore both send the stop on the way out, and coming back restarts the test. No
 * result is ever set.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Grip sensor test (secret code 4747). RilSupportBroadcastReceiver turns GripSensorTest into the
 * modem's grip start request and GripSensorTestStop into its stop request, one request each, so
 * the screen sends them in pairs: start in onResume, stop in onPause.
 */
public class button_grip extends Activity {
	private final String LOG_TAG = "button_grip";
	PowerManager pm;
	PowerManager.WakeLock wl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("GRIP SENSOR TEST\nRunning...");
		setContentView(text);

		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
		wl.acquire();
	}

	public void onResume() {
		super.onResume();
		wl.acquire();
		Log.e(LOG_TAG, "onResume");
		sendBroadcast(new Intent("com.android.samsungtest.SimpleFunctionTest.GripSensorTest"));
	}

	public void onPause() {
		super.onPause();
		wl.release();
		Log.e(LOG_TAG, "onPause");
		sendBroadcast(new Intent("com.android.samsungtest.SimpleFunctionTest.GripSensorTestStop"));
	}

	public void onDestroy() {
		super.onDestroy();
		wl.release();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() leads to onPause, which sends the stop broadcast.
			finish();
			return true;
		}
		// Other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
