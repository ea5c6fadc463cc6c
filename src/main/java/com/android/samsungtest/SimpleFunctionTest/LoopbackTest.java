/*
 * Runs a modem audio loopback for the whole life of the screen. onCreate picks the path from the
 * current headset state and sends the start request. end() sends the stop request and then
 * finishes with the code from resultCode. A receiver, registered in onCreate and unregistered in
 * onDestroy, restarts the loopback on the other path when the headset changes. mEarphoneSeen and
 * mEarKeySeen only ever turn true, so the result reflects everything seen during the run.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import stubs.telephony.PhoneFactory;

import com.android.samsungtest.FactoryTest.R;

/**
 * Audio loopback through the receiver, or through the earphone while a headset is plugged. The
 * modem keeps the loopback on while the screen is open. DPAD_CENTER means the loopback was heard,
 * BACK that it was not; the result code also tells whether the earphone and its key were seen.
 * The broadcast "com.android.LoopbackTest.Stop" closes it.
 */
public class LoopbackTest extends Activity {

	private final String LOG_TAG = "LoopbackTest";
	/**
	 * These path numbers go into the fourth byte of the loopback request.
	 */
	private final int PATH_RECEIVER = 1;
	private final int PATH_EARPHONE = 3;

	private boolean mIsHeadsetPlugged = false;
	/**
	 * Set the first time a headset is reported plugged, either by the initial check or by a plug
	 * broadcast, and never cleared.
	 */
	private boolean mEarphoneSeen = false;
	/**
	 * Set by the headset hook key.
	 */
	private boolean mEarKeySeen = false;
	private int mPath;

	private TextView  mLoopbackInfo;
	private TextView  mLoopbackTitle;
	private LinearLayout left;
	private AudioManager mAudioManager;
	PowerManager.WakeLock wl;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.LoopbackTest.Stop")) {
				Log.e(LOG_TAG, "com.android.LoopbackTest.Stop");
				end(RESULT_CANCELED);
			}
			else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// A missing state extra reads as 0, which is treated as unplugged.
				setHeadsetPlugged(intent.getIntExtra("state", 0) == 1);
				// The loopback follows the headset: earphone while plugged, receiver otherwise.
				int path = mIsHeadsetPlugged ? PATH_EARPHONE : PATH_RECEIVER;
				// A plug event that leaves the path unchanged sends nothing, so repeated
				// broadcasts don't restart the loopback.
				if (path != mPath) {
					mPath = path;
					sendLoopbackToRil(1);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loopback);
		left = (LinearLayout) findViewById(R.id.loopback_layout);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);

		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		mLoopbackInfo = (TextView)findViewById(R.id.loopback_info);
		mLoopbackTitle = (TextView)findViewById(R.id.loopback_title);
		mLoopbackTitle.setText("LOOPBACK TEST");
		// setHeadsetPlugged writes to mLoopbackInfo, so it must come after the findViewById above.
		setHeadsetPlugged(mAudioManager.isWiredHeadsetOn());

		mPath = mIsHeadsetPlugged ? PATH_EARPHONE : PATH_RECEIVER;
		// mPath must be set before this call, because sendLoopbackToRil reads it.
		sendLoopbackToRil(1);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		intentFilter.addAction("com.android.LoopbackTest.Stop");
		// If a headset broadcast arrives right after registering and reports the same state, the
		// path check keeps it from sending the request again.
		registerReceiver(mBroadcastReceiver, intentFilter);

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

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		Log.e(LOG_TAG, "onDestroy");
	}

	private void setHeadsetPlugged(boolean plugged) {
		mIsHeadsetPlugged = plugged;
		if (plugged) {
			mEarphoneSeen = true;
			mLoopbackInfo.setText("Earphone Connected !");
		}
		else {
			mLoopbackInfo.setText("Earphone Disconnected !");
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed. D-pad centre: the loopback was heard; back: it was not.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(LOG_TAG, "KEYCODE : This is back_key");
			end(resultCode(false));
		}
		else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			Log.e(LOG_TAG, "!! KEYCODE_HEADSETHOOK on in LOOPBACK");
			// Turning the layout yellow shows the tester that the hook key was received.
			left.setBackgroundColor(getResources().getColor(R.color.yellow));
			mEarKeySeen = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			end(resultCode(true));
		}

		// Because every key is consumed, the default BACK handling never closes the screen without
		// sending the stop request.
		return true;
	}

	/**
	 * FactoryTestApp sends LOOPBACK_TEST_START, and LOOPBACK_TEST_RESULT on the second round after
	 * the loudspeaker loopback passed. FunctionTest, the modem and the dialer send neither.
	 */
	private int resultCode(boolean heard) {
		// Without the start extra, heard gives 43. Not heard gives 42 if the ear key was pressed
		// and 36 if it was not.
		if (getIntent().getStringExtra("LOOPBACK_TEST_START") == null) {
			if (heard) {
				return 43;
			}
			return mEarKeySeen ? 42 : 36;
		}
		// On the second round the heard flag is ignored. Earphone and key give 207, earphone alone
		// gives 217, and anything else gives RESULT_CANCELED.
		if (getIntent().hasExtra("LOOPBACK_TEST_RESULT")) {
			if (mEarphoneSeen && mEarKeySeen) {
				return 207;
			}
			return mEarphoneSeen ? 217 : RESULT_CANCELED;
		}
		// First round: the codes are 210 for heard and 201 for not heard. They move to 211/206
		// when the earphone was seen and to 212/208 when the key was seen as well. For example,
		// plugging the earphone, pressing the hook and then DPAD_CENTER gives 212. The key without
		// the earphone stays at 210/201.
		if (mEarphoneSeen && mEarKeySeen) {
			return heard ? 212 : 208;
		}
		if (mEarphoneSeen) {
			return heard ? 211 : 206;
		}
		return heard ? 210 : 201;
	}

	private void end(int resultCode) {
		// The stop request uses the current mPath, so it names the path that was last started.
		sendLoopbackToRil(0);
		setResult(resultCode);
		finish();
	}

	/**
	 * OEM configuration (0x0C), set audio loopback (0x04), length 5, path, 1 start / 0 stop.
	 */
	private void sendLoopbackToRil(int status) {
		// The byte casts keep the low 8 bits. Every path and status used here is between 0 and 3.
		byte[] data = { 0x0C, 0x04, 0x05, (byte) mPath, (byte) status };
		PhoneFactory.getDefaultPhone().invokeOemRilRequestRaw(data, null);
	}
}
