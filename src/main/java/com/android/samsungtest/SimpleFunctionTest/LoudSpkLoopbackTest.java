/*
 * Starts a loudspeaker loopback in onCreate and stops it only in end(). Every result path goes
 * through end(), so the modem is told to stop before the screen finishes. There is no receiver, so
 * the path never changes and no broadcast can end the test. The wake lock is held only while the
 * screen is resumed.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import stubs.telephony.PhoneFactory;

import com.android.samsungtest.FactoryTest.R;

/**
 * Audio loopback through the loudspeaker, kept on by the modem while the screen is open.
 * DPAD_CENTER means the loopback was heard, BACK that it was not.
 */
public class LoudSpkLoopbackTest extends Activity {

	private final String LOG_TAG = "LoudSpkLoopbackTest";
	private final int PATH_LOUDSPEAKER = 2;

	private TextView  mLoopbackTitle;
	PowerManager.WakeLock wl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loopback);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
		mLoopbackTitle = (TextView)findViewById(R.id.loopback_title);
		mLoopbackTitle.setText("LOUDSPEAKER LOOPBACK");
		sendLoopbackToRil(1);

		Log.e(LOG_TAG, "onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		wl.acquire();
		Log.e(LOG_TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		wl.release();
		Log.e(LOG_TAG, "onPause");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed. D-pad centre: the loopback was heard; back: it was not.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(LOG_TAG, "KEYCODE : This is back_key");
			// A fail always gives 44, whatever the intent carried.
			end(44);
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// FactoryTestApp sends LOOPBACK_TEST_START and its first-round code 210..212, which
			// comes back as 213..215. FunctionTest sends neither.
			if (getIntent().getStringExtra("LOOPBACK_TEST_START") != null) {
				// If the start extra is present but LOOPBACK_TEST_RESULT is missing, the value
				// reads as 0 and the code is 3.
				end(getIntent().getIntExtra("LOOPBACK_TEST_RESULT", 0) + 3);
			}
			else {
				end(37);
			}
		}

		// All other keys are swallowed too, so only BACK and DPAD_CENTER leave the screen.
		return true;
	}

	private void end(int resultCode) {
		sendLoopbackToRil(0);
		setResult(resultCode);
		finish();
	}

	/**
	 * OEM configuration (0x0C), set audio loopback (0x04), length 5, path, 1 start / 0 stop.
	 */
	private void sendLoopbackToRil(int status) {
		// The path byte is fixed, so both start and stop always name the loudspeaker.
		byte[] data = { 0x0C, 0x04, 0x05, (byte) PATH_LOUDSPEAKER, (byte) status };
		PhoneFactory.getDefaultPhone().invokeOemRilRequestRaw(data, null);
	}
}
