/*
 * Holds one static helper; nothing is instantiated or kept.
 */
package com.android.samsungtest.camera;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/** Storage for camera pictures. */
public class ImageManager {
	private static final String TAG = "ImageManager";

	/** Makes the DCIM folder on external storage, as a camera card carries it. */
	public static void ensureOSXCompatibleFolder() {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// An existing folder is left alone. If mkdirs fails, the method only logs a warning and
		// returns.
		if (!dcim.isDirectory() && !dcim.mkdirs()) {
			Log.w(TAG, "cannot make " + dcim);
		}
	}
}
