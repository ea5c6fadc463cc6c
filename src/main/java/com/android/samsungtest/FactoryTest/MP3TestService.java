/*
 * Passes the start request to the parent speaker service with a fresh intent that carries only
 * SPK=MAX, so the parent never sees the MP3 extra.
 */
package com.android.samsungtest.FactoryTest;

import android.content.Intent;
import android.util.Log;

/**
 * MP3 test (MP3_TEST_START_2 / MP3_TEST_STOP_2). MP3="START" plays mp3_1khz through
 * SpeakerTestService's "MAX" path; its onDestroy stops the player.
 */
public class MP3TestService extends SpeakerTestService {

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("MP3TestService", "onStart()");

		// Any MP3 value other than START does nothing.
		if (intent.getStringExtra("MP3").equals("START")) {
			super.onStart(new Intent().putExtra("SPK", "MAX"), startId);
		}
	}
}
