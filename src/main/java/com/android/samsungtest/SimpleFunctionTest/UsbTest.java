/*
 * Checks that plugging in a cable is reported as a USB or other non-AC power source. onCreate
 * registers a receiver for power-connected broadcasts, and onDestroy unregisters it. When the
 * receiver sees a non-AC plug type, it shows PASS, sets the success flag and posts a delayed
 * message. The handler then finishes the activity with result 208. A double Back press ends the
 * activity early, with 208 if the test already passed or 0 if it did not. The screen wake lock is
 * acquired and released with the resume and pause lifecycle.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.android.samsungtest.FactoryTest.R;

public class UsbTest extends Activity {
	private RadioGroup mRadioGroup;
	/**
	 * Set by the receiver on a non-AC connection and read when Back finishes the activity.
	 */
	private boolean mIsChanged = false;
	private boolean mbsuccess = false;

	private int mCurrKey;
	private long mCurrTime;
	private int mPrevKey;
	private long mPrevTime;
	PowerManager.WakeLock wl;
	PowerManager pm;
	private IWindowManager mWindowManager;

	private TextView txtresult;

	// uart path
	private final String UART_PATH = "/sys/class/sec/switch/uart_sel";
	// uart writing commands
	private static final byte[] SET_DM = { 0x0C, 0x08, 0x00, 0x06, 0x03, 0x02 };
	private static final byte[] SET_NULL = { 0x0C, 0x08, 0x00, 0x06, 0x03, 0x00 };
	private final byte[] pda = { 0x50, 0x44, 0x41, 0x00 };
	private final byte[] modem = { 0x4D, 0x4F, 0x44, 0x45, 0x4D, 0x00 };

	private Phone phone = null;

	private int count = 0;

	private String LOG_TAG = "PhoneUtil";

	/**
	 * Any message, whatever its what value, ends the activity as passed. The receiver sends one
	 * 2000 ms after success so the PASS text stays visible first.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			Log.i(LOG_TAG, "mHandler PASS_USBPATH_TEST");
			setResult(208);// for result
			finish();
		} // handleMessage(Message)
	}; // new Handler()

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usbtest);

		Log.i(LOG_TAG, "onCreate()");

		pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mWindowManager = IWindowManager.Stub.asInterface(ServiceManager
				.getService(Context.WINDOW_SERVICE));
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);

		mRadioGroup = (RadioGroup) findViewById(R.id.modem_cable);
		// The modem cable choice is hidden and not used by this test.
		mRadioGroup.setVisibility(View.GONE);

		txtresult = (TextView) findViewById(R.id.result_usb);

		registerReceiver(mBroadcastReceiverforUSB, new IntentFilter(
				Intent.ACTION_POWER_CONNECTED));

	}

	protected void onResume() {
		Log.e(LOG_TAG, "onResume()");
		// The isHeld checks keep acquire and release paired, even when lifecycle calls repeat.
		if (wl.isHeld() != true) {
			wl.acquire();
		}
		super.onResume();
	}

	public void onPause() {
		Log.e(LOG_TAG, "onPause");
		if (wl.isHeld() == true) {
			wl.release();
		}
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		Log.e(LOG_TAG, "onDestroy");
		// Matches the registerReceiver call in onCreate, so the receiver lives from create to
		// destroy.
		unregisterReceiver(mBroadcastReceiverforUSB);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mCurrKey = keyCode;
		mCurrTime = event.getEventTime();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& BackKeyCheck()
				&& event.getRepeatCount() <= 0
				&& event.isLongPress() == false) {
			Log.e("KEYCODE", "This is back_key");
			if (mbsuccess) {
				Log.i(LOG_TAG, "USB Test PASS");
				setResult(208);
			} else {
				Log.i(LOG_TAG, "USB Test cancel");
				setResult(0);
			}
			finish();
			return true;
		}
		return true;
	}

	/**
	 * Same double-press logic as the other test screens, but with a wider window. The second Back
	 * press must come more than 300 ms and less than 1500 ms after the stored one. Example:
	 * presses at 2000 and 2400 ms give a gap of 400, so the check passes.
	 */
	public boolean BackKeyCheck() {
		if (mPrevKey == KeyEvent.KEYCODE_BACK && mPrevTime != 0) { // If
																	// mPrevKey
																	// is
																	// Back

			if ((mCurrTime - mPrevTime) > 300
					&& (mCurrTime - mPrevTime) < 1500) { // and Duration is
															// between 300 and
															// 1500ms
				return true;
			} else {
				// if Duration is outside 300 to 1500ms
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

	private BroadcastReceiver mBroadcastReceiverforUSB = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.e(LOG_TAG, "[Functiontest] onReceiveIntent2 " + action);
			try {
				if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
					if (pm == null)
						pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					// Registering with a null receiver returns the last sticky battery-changed
					// intent, from which the current plug type is read. If no such intent exists,
					// the resulting NullPointerException is caught below.
					int plugType = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
					Log.e(LOG_TAG, "plugType : " + plugType);

					if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
						// Any plug type other than AC counts as a pass, including 0 when the extra
						// is absent.
						if (!(plugType == android.os.BatteryManager.BATTERY_PLUGGED_AC)) { // if not AC, so USB or DOCK
							Log.i(LOG_TAG, "USB Test PASS 1");
							txtresult.setText(R.string.PASS);
							txtresult
									.setTextColor(android.graphics.Color.BLUE);
							mbsuccess = true;
							// Each passing broadcast queues its own delayed message, so repeated
							// connections can queue more than one finish.
							mHandler.sendEmptyMessageDelayed(0, 2000);
						}
					}
				}
			}

			catch (NullPointerException ex) {
				Log.e("FactoryTestApp", "BroadcastReceiver NullPointerException");

			} catch (Exception ex) {
				Log.e("FactoryTestApp", "BroadcastReceiver exception");
			}
		}
	};// BroadcastReceiver mBroadcastReceiverforUSB;

}
