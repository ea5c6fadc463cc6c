/*
 * Earphone test screen that shows whether a wired headset is plugged in and reports passes by
 * broadcast. Test "32" passes when a headset is already connected at start, and test "33" passes
 * when the headset hook key is pressed. init() reads the plug state once from AudioManager, and
 * mBroadcastReceiver updates it on each headset plug broadcast; later plugs change only the text
 * and send no result.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

public class EarphoneTest extends Activity {
	
	private final String LOG_TAG = "EarphoneTest";
	private boolean mIsHeadsetPlugged = false;
	
	private TextView  mLoopbackInfo;
	private TextView  mLoopbackTitle;
	private LinearLayout left;
	private AudioManager mAudioManager;
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            	// A missing "state" extra defaults to 0 and counts as unplugged; only 1 means
            	// plugged.
            	mIsHeadsetPlugged = (intent.getIntExtra("state", 0) == 1);
        	}
			if (mIsHeadsetPlugged) {
				mLoopbackInfo.setText("Earphone Connected !");
				Log.e(LOG_TAG, "!! Headset Connected in Ear");
			}
			else {
				mLoopbackInfo.setText("Earphone Disconnected !");
				Log.e(LOG_TAG, "!! Headset Disconnected in Ear");
			}
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loopback);
		left = (LinearLayout) findViewById(R.id.loopback_layout);
		init();
		
		Log.e(LOG_TAG, "onCreate");
	}

	@Override
	public synchronized void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);

		Log.e(LOG_TAG, "onDestroy");
	}
	
	@Override
	public synchronized void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mBroadcastReceiver, intentFilter);	
		
		Log.e(LOG_TAG, "onResume");
	}
	
	private void init() {
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		mLoopbackInfo = (TextView)findViewById(R.id.loopback_info);  
		mLoopbackTitle = (TextView)findViewById(R.id.loopback_title);  
		mLoopbackTitle.setText("EARPHONE TEST");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		
		// Only this start-up check sends test 32, so the headset must already be in when the
		// screen opens for that pass to be reported.
		if (mAudioManager.isWiredHeadsetOn()) {
			mIsHeadsetPlugged = true;
			mLoopbackInfo.setText("Earphone Connected !");
			sendTestResultToRil("32", "P");
		}
		else {
			mIsHeadsetPlugged = false;
			mLoopbackInfo.setText("Earphone Disconnected !");
		}

		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Every key is consumed by the final return true; back and D-pad center both just finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(LOG_TAG, "KEYCODE : This is back_key");
			finish();
		}
		else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK){
			Log.e(LOG_TAG, "!! KEYCODE_HEADSETHOOK on in EAR");
			// The yellow background shows that the key press was seen, and it stays yellow for the
			// rest of the screen's life.
			left.setBackgroundColor(getResources().getColor(R.color.yellow));
			sendTestResultToRil("33", "P");
			
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			finish();
		}		
		
		return true;
	}
	
	public void sendTestResultToRil(String function, String result)
	{
		// The test number and result travel as string extras on a broadcast with this action, for
		// a receiver of that action to pass on.
		Intent i = new Intent("com.android.samsungtest.SendResultToRil");
		i.putExtra("FUNCTION", function);	
		i.putExtra("RESULT", result );
		sendBroadcast(i);
	}
}
