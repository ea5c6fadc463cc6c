/*
 * Reads the external storage state each time the screen is resumed, so a card inserted or removed
 * while paused shows on return. Sizes are read only when the state is mounted; any other state
 * string is shown as it is. No pass code is ever set, so the only result is 0 from the double
 * BACK.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Shows whether external storage is mounted and, when it is, its total and free size. BACK twice
 * 300..1500 ms apart leaves with 0.
 */
public class SdCardTest extends Activity {
	private final String LOG_TAG = "SdCardTest";

	PowerManager.WakeLock wl;
	private TextView mText;

	private int mPrevKey;
	private long mPrevTime;
	private int mCurrKey;
	private long mCurrTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = new TextView(this);
		setContentView(mText);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		wl.acquire();
		String state = Environment.getExternalStorageState();
		Log.e(LOG_TAG, "onResume : " + state);
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Block size and counts are multiplied as long values, so a large card does not
			// overflow. For example, 4096-byte blocks times 3,000,000 blocks gives 12,288,000,000
			// bytes.
			long blockSize = stat.getBlockSize();
			long total = blockSize * stat.getBlockCount();
			// Available blocks are those usable by ordinary apps, which can be fewer than all free
			// blocks.
			long free = blockSize * stat.getAvailableBlocks();
			// formatFileSize turns the byte counts into readable units.
			mText.setText("SD CARD TEST\n\nSD card mounted"
					+ "\nTotal : " + Formatter.formatFileSize(this, total)
					+ "\nFree : " + Formatter.formatFileSize(this, free));
		} else {
			mText.setText("SD CARD TEST\n\nSD card not mounted (" + state + ")");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		wl.release();
		Log.e(LOG_TAG, "onPause");
	}

	/**
	 * Only BACK reaches BackKeyCheck, and every other key is swallowed without effect.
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
