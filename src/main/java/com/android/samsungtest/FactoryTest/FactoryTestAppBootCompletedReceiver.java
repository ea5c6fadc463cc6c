/*
 * For any broadcast it receives, and without checking the action, launches TransFactorytestApp in
 * a new task when gsm.default.esn is "TRUE", kept out of history and out of recents.
 */
package com.android.samsungtest.FactoryTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

public class FactoryTestAppBootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive (Context context, Intent intent) {
		if (SystemProperties.get("gsm.default.esn", "Unknown").equals("TRUE")) {
			Log.e("TransFactorytestAppBootCompletedReceiver", "***** There is no MEID *****");
			Intent i = new Intent();
			i.setClassName("com.android.samsungtest.FactoryTest", "com.android.samsungtest.FactoryTest.TransFactorytestApp");
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
