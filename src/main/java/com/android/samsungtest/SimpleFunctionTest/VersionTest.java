/*
 * Shows the device's build id, SDK level, hardware version and PDA version as text lines, read
 * from system properties. When the hardware property is unset, the code falls back to the Hardware
 * and Revision lines of /proc/cpuinfo. A double Back press finishes the screen with result 38. A
 * non-reference-counted wake lock keeps the screen bright while the screen is shown.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class VersionTest extends Activity {
	private TextView build, sdk, hw, pda;

	private int mCurrKey;
	private long mCurrTime;
	private int mPrevKey;
	private long mPrevTime;
	PowerManager.WakeLock wl;
	PowerManager pm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);

		pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VersionTest");
		// Not counted: onCreate and onResume both acquire, and the one release in onPause frees it.
		wl.setReferenceCounted(false);
		wl.acquire();
		mPrevKey = 0;
		mPrevTime = 0;
		mCurrKey = 0;
		mCurrTime = 0;

		//
		// get device version
		//

		build = (TextView) findViewById(R.id.build);
		build.setText("Build Id    - "
				+ android.os.SystemProperties.get("ro.build.display.id",
						"Unknown"));

		sdk = (TextView) findViewById(R.id.sdk);
		sdk.setText("SDK version - "
				+ android.os.SystemProperties.get("ro.build.version.sdk",
						"Unknown"));

		hw = (TextView) findViewById(R.id.hw);
		// getHwver is an argument, so it reads /proc/cpuinfo even when the property is set; its
		// result is used only as the default.
		hw.setText("HW version  - "
				+ android.os.SystemProperties.get("ril.hw_ver", getHwver()));

		pda = (TextView) findViewById(R.id.pda);
		pda.setText("PDA version - "
				+ android.os.SystemProperties.get("ro.build.PDA", "Unknown"));

		Log.e("VersionTest", "onCreate");
	}

	/**
	 * Builds "name.revision" from the last cpuinfo lines containing "Hardware" and "Revision".
	 * Example: ": board" and ": 0002" become "board.0002". With only a revision it returns that
	 * revision alone. If nothing is found or reading fails, it returns "Unknown".
	 */
	private String getHwver() {
		BufferedReader hwVerFromCpuInfo = null;
		String line = null;
		String hwVer = "";
		String modelName = null;
		String modelRev = null;

		try {

			hwVerFromCpuInfo = new BufferedReader(new FileReader(
					"/proc/cpuinfo"), 1024);
			while ((line = hwVerFromCpuInfo.readLine()) != null) {

				if (line.contains("Hardware")) {
					// Takes the text after the first colon, trimmed. A line without a colon keeps
					// the whole line, because indexOf returns -1 and the substring then starts at
					// 0.
					modelName = line
							.substring(line.indexOf(":") + 1, line.length())
							.trim();
				} else if (line.contains("Revision")) {
					modelRev = line
							.substring(line.indexOf(":") + 1, line.length())
							.trim();
				}

			}

			if (modelName != null) {
				hwVer += modelName;
			}

			if (modelRev != null) {
				if (modelName != null) {
					hwVer += ("." + modelRev);
				} else {
					hwVer = modelRev;
				}
			}

			System.out.println(hwVer);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Closes the reader on every path. A failure while closing is ignored, since the value
			// has already been built.
			if (hwVerFromCpuInfo != null) {
				try {
					hwVerFromCpuInfo.close();
				} catch (IOException ex) {
				}
			}
		}

		if (hwVer == null || (TextUtils.isEmpty(hwVer))) {
			hwVer = "Unknown";
		}
		return hwVer;
	}

	/**
	 * Result 38 is what the caller receives when this screen is closed with Back.
	 */
	public void onFinish() {
		setResult(38);// for result
		finish();
	}

	/**
	 * Consumes every key. Only an accepted double Back press, not a repeat and not a long press,
	 * finishes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mCurrKey = keyCode;
		mCurrTime = event.getEventTime();
		if (keyCode == KeyEvent.KEYCODE_BACK && BackKeyCheck()
				&& event.getRepeatCount() <= 0 && event.isLongPress() == false) {
			Log.e("KEYCODE", "This is back_key");
			onFinish();
		}
		return true;
	}

	/**
	 * Accepts a Back press that comes more than 300 ms and less than 1500 ms after a stored Back
	 * press. Otherwise the current key and time become the stored ones. With prev time 0 the first
	 * press is only stored.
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

	public void onResume() {
		super.onResume();
		wl.acquire();
		Log.e("VersionTest", "onResume");
	}

	public void onPause() {
		super.onPause();
		// A single release is enough even after several acquires, because the lock is not
		// reference counted.
		wl.release();
		Log.e("VersionTest", "onPause");
	}
}
