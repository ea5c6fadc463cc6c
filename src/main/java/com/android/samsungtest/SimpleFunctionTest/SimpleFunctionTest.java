/*
 * Runs a fixed chain of factory test screens, one after another, and returns a single overall
 * result. onCreate starts the chain with the motor screen when the launch extra or the retained
 * state asks for it. Each child is opened with startActivityForResult under its own request code.
 * onActivityResult then matches that request code and the expected result code, and opens the next
 * screen. The keypad2 screen returning 39 ends the chain with result 200. A result code of 0 from
 * any child ends it with result 0. A wake lock keeps the screen bright while the activity is in
 * the foreground.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.samsungtest.camera.Camera;

import java.util.HashMap;

public class SimpleFunctionTest extends Activity {

	PowerManager.WakeLock wl;
	PowerManager pm;
	/**
	 * Camera capture bytes. They are stored as each camera screen returns and passed together to
	 * the orientation screen.
	 */
	private byte[] MegaData = null;
	private byte[] VgaData = null;
	private final String LOG_TAG = "SimpleFunctionTest";

	private String mFactoryTestApp = null;
	private boolean IS_PASS_LOOPBACK_SPK_MODE = false;
	/**
	 * Only set here, so a retained instance always carries "FALSE".
	 */
	private String mSimpleTest_start = "FALSE";

	// Key Hardware
	private int mPrevKey;
	/**
	 * Last key and time that BackKeyCheck accepted as the first press of a double Back press.
	 */
	private long mPrevTime;
	private int mCurrKey;
	private long mCurrTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.e(LOG_TAG, "onCreate");
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
		wl.acquire();

		// Variable Init for Back key
		mPrevKey = 0;
		mPrevTime = 0;
		mCurrKey = 0;
		mCurrTime = 0;

		// --------------------------------------------------
		// Check if this task was started by FactoryTestApp or SimpleFunctionTest
		// --------------------------------------------------
		mFactoryTestApp = getIntent().getStringExtra(
				"SIMPLE_FUNCTION_TEST_START");
		// The extra has to hold exactly this string to start the chain; if it is missing, the flag
		// is left unchanged.
		if ("SIMPLE_FUNCTION_TEST_START".equals(mFactoryTestApp)) {
			FunctionTest.sft_status = true;
		}

		// --------------------------------------------------
		// Restore the test state retained across a configuration change
		// --------------------------------------------------
		Object mLastObj = getLastNonConfigurationInstance();
		// State retained across a configuration change overrides the launch extra. It holds
		// "FALSE", so it clears the flag and the chain is not restarted.
		if (mLastObj != null) {
			Log.e(LOG_TAG, "onCreate()");
			HashMap<String, Object> data = (HashMap<String, Object>) mLastObj;
			String sts = String.valueOf(data.get("mSimpleTest_start"));
			Log.e(LOG_TAG, "onCreate() sts=" + sts);
			if (sts.equals("TRUE")) {
				FunctionTest.sft_status = true;
			} else {
				FunctionTest.sft_status = false;
			}
		}

		Log.i(LOG_TAG, "onCreate() FunctionTest.sft_status="
				+ FunctionTest.sft_status);

		if (FunctionTest.sft_status == true) {
			Log.i(LOG_TAG, "Starting Motor test");
			// The shared flag is cleared before starting, so a later onCreate does not launch the
			// motor screen again unless the flag is set again.
			FunctionTest.sft_status = false;
			motorTest();
		}
	}

	public Object onRetainNonConfigurationInstance() {
		Log.i(LOG_TAG, "onRetainNonConfigurationInstance() start");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("mSimpleTest_start", mSimpleTest_start);
		return data;
	}

	/**
	 * Always returns true, so every key, including those that do not finish, is consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mCurrKey = keyCode;
		mCurrTime = event.getEventTime();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& BackKeyCheck()
				&& event.getRepeatCount() <= 0
				&& event.isLongPress() == false) {
			Log.i(LOG_TAG, "This is back_key");
			finish();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_ENDCALL)// END CALL KEY
		{
			finish();
		}
		return true;
	}

	/**
	 * Detects a double Back press. Example: Back at 1000 ms stores prev=Back and prev time 1000,
	 * then returns false. Back at 1300 ms gives a gap of 300, which is inside (100, 500), so it
	 * returns true. A gap of 600 instead replaces the stored press and returns false. On true the
	 * stored press is kept unchanged.
	 */
	public boolean BackKeyCheck() {
		if (mPrevKey == KeyEvent.KEYCODE_BACK && mPrevTime != 0) { // If
																	// mPrevKey
																	// is
																	// Back

			if ((mCurrTime - mPrevTime) > 100
					&& (mCurrTime - mPrevTime) < 500) { // and Duration is
														// between 100 and 500ms
				return true;
			} else {
				// if Duration is outside 100 to 500ms
				mPrevKey = mCurrKey;
				mPrevTime = mCurrTime;
				return false;
			}
		} else {
			// if mPrevKey is other than Back_key
			mPrevKey = mCurrKey;
			mPrevTime = mCurrTime;
			return false;
		}

	}

	public void onResume() {
		super.onResume();
		wl.acquire();
		Log.e(LOG_TAG, "onResume");
	}

	public void onDestroy() {
		super.onDestroy();
		wl.release();
		Log.e(LOG_TAG, "onDestroy");
	}

	public void onPause() {
		super.onPause();
		wl.release();
		Log.e(LOG_TAG, "onPause");
	}

	/**
	 * For each j from 0 to i-1 that has a case, calls finishActivity(j) on any child started with
	 * that request code. When j is 6 there is no break, so request code 11 is finished as well.
	 */
	private void forceFinishActivity(int i) {
		for (int j = 0; j < i; j++) {
			Log.i(LOG_TAG, "ForcedFinishActivity :" + j);
			switch (j) {
			case 0:
				SimpleFunctionTest.this.finishActivity(0);
				break;
			case 1:
				SimpleFunctionTest.this.finishActivity(1);
				break;
			case 2:
				SimpleFunctionTest.this.finishActivity(2);
				break;
			case 3:
				SimpleFunctionTest.this.finishActivity(3);
				break;
			case 4:
				SimpleFunctionTest.this.finishActivity(4);
				break;
			case 5:
				SimpleFunctionTest.this.finishActivity(5);
				break;
			case 6:
				SimpleFunctionTest.this.finishActivity(6);
			case 11:
				SimpleFunctionTest.this.finishActivity(11);
				break;
			case 46:
				SimpleFunctionTest.this.finishActivity(46);
				break;
			default:
			}
		}
	}

	/**
	 * Request code 0. onActivityResult expects result 30 from the motor screen before opening the
	 * camera.
	 */
	public void motorTest() {
		Intent perform_motor = new Intent(this, MotorTest.class);
		int MOTOR_STATUS = 0;
		startActivityForResult(perform_motor, MOTOR_STATUS);
	}

	public void cameraTest() {
		Intent perform_camera = new Intent(this, Camera.class);
		int CAMERA1_STATUS = 1;
		// Camera id 0 with request code 1. The result has to carry "capture_data" for the chain to
		// continue.
		perform_camera.putExtra("camera_id", 0);
		perform_camera.putExtra("ommision_test", true);
		forceFinishActivity(0);
		startActivityForResult(perform_camera, CAMERA1_STATUS);
	}

	public void vgacameraTest() {
		Log.i(LOG_TAG, "vgacameraTest");
		Intent perform_camera = new Intent(this, Camera.class);
		// Request code 46 is handled by its own case in onActivityResult and in
		// forceFinishActivity.
		int CAMERA2_STATUS = 46;
		perform_camera.putExtra("camera_id", 1);
		perform_camera.putExtra("ommision_test", true);
		forceFinishActivity(1);
		startActivityForResult(perform_camera, CAMERA2_STATUS);
	}

	/**
	 * Passes both stored capture arrays on. onActivityResult only reaches this point when each of
	 * them was non-null.
	 */
	public void orientationTest(byte[] MegaData, byte[] VgaData) {
		Intent perform_orientation = new Intent(this, OrientationTest.class);
		int ORIENTATION_STATUS = 2;
		perform_orientation.putExtra("Mega_data", MegaData);
		perform_orientation.putExtra("Vga_data", VgaData);
		forceFinishActivity(46);
		startActivityForResult(perform_orientation, ORIENTATION_STATUS);
	}

	public void proximityTest() {
		Intent perform_proximity = new Intent(this, ProximityTest.class);
		int PROXIMITY_STATUS = 3;
		forceFinishActivity(2);
		startActivityForResult(perform_proximity, PROXIMITY_STATUS);
	}

	public void intensityTest() {
		Intent perform_LIGHT = new Intent(this, IntensityTest.class);
		int LIGHT_STATUS = 4;
		forceFinishActivity(3);
		startActivityForResult(perform_LIGHT, LIGHT_STATUS);
	}

	public void keypadTest() {
		Intent perform_KEYPAD1 = new Intent(this, KeypadTest.class);
		int KEYPAD1_STATUS = 6;

		forceFinishActivity(4);
		startActivityForResult(perform_KEYPAD1, KEYPAD1_STATUS);
	}

	public void keypad2Test() {
		Intent perform_KEYPAD2 = new Intent(this, Keypad2Test.class);
		int KEYPAD2_STATUS = 11;

		forceFinishActivity(6);
		startActivityForResult(perform_KEYPAD2, KEYPAD2_STATUS);
	}

	/**
	 * Result 0 is the same code that onActivityResult treats as a failure from a child screen.
	 */
	public void FailFinish() {
		setResult(0);
		finish();
	}

	public void OkFinish() {
		setResult(200);
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i(LOG_TAG, "RequestCode: " + String.valueOf(requestCode)
				+ "ResultCode: " + String.valueOf(resultCode) + "Intent: "
				+ data);

		// Result 0 finishes this activity, but the switch below still runs with the same request
		// code.
		if (resultCode == 0) {
			Log.i(LOG_TAG, "Finished by Result code");
			FailFinish();
		}
		switch (requestCode) {
		case 0: // Start Camera test if Motor test is OK.
			if (resultCode == 30)
				cameraTest();
			break;

		case 1: // Start VGACamera test if Camera test is OK.
			// The capture bytes are also required to continue.
			if (resultCode == RESULT_OK) {
				// data is read without a null check. RESULT_OK here implies that the camera screen
				// returned an intent.
				MegaData = data.getByteArrayExtra("capture_data");
				if (MegaData != null)
					vgacameraTest();
				else
					FailFinish();
			}
			break;

		case 46:
			if (resultCode == RESULT_OK) {
				VgaData = data.getByteArrayExtra("capture_data");
				if (VgaData != null)
					orientationTest(MegaData, VgaData);
				else
					FailFinish();
			}
			break;

		case 2: // Start Proximity test if Orientation test is OK.
			if (resultCode == 31)
				proximityTest();
			break;

		case 3: // Start Intensity test if Proximity test is OK.
			if (resultCode == 32)
				intensityTest();
			break;

		case 4:// start keypad test if Intensity test is OK
			if (resultCode == 33)
				keypadTest();
			break;
		case 6://last keypad Test
			if(resultCode ==35)
				keypad2Test();
			break;
		case 11:
			if (resultCode == 39)
				OkFinish();
			break;

		default:
			break;
		}
	}
}
