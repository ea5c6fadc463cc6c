/*
 * Asks the user to press the headset Send/End key and reports when it is pressed. onCreate sets
 * the title and prompt texts on the loopback layout. When the headset hook key goes down, the
 * layout turns yellow, the prompt changes, and a SendResultToRil broadcast carries FUNCTION "33"
 * with RESULT "P". Back or DPAD center closes the activity.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

public class SendEndTest extends Activity {
    private AudioManager mAudioManager;
    private TextView mLoopbackInfo;
    private TextView mLoopbackTitle;
    /**
     * The root loopback layout; its background is recolored when the hook key is pressed.
     */
    private LinearLayout left; 

    private boolean mIsHeadsetPlugged = false;

    private final String LOG_TAG = "SendEndTest";

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.loopback);

	left = (LinearLayout) findViewById(R.id.loopback_layout);
	init();
	Log.e(LOG_TAG, "onCreate");
    }


    public synchronized void onPause() {
	super.onPause();		
    }

    public void onDestroy() {
	super.onDestroy();
	Log.e(LOG_TAG, "onDestroy");
    }

    public synchronized void onResume() {
	super.onResume();
	IntentFilter headsetPlugFilter = new IntentFilter();
	headsetPlugFilter.addAction(Intent.ACTION_HEADSET_PLUG);
	Log.e(LOG_TAG, "onResume");
    }

    private void init() {
	mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);		

	mLoopbackInfo = (TextView) findViewById(R.id.loopback_info);
	mLoopbackTitle = (TextView) findViewById(R.id.loopback_title);

	IntentFilter headsetPlugFilter = new IntentFilter();
	headsetPlugFilter.addAction(Intent.ACTION_HEADSET_PLUG);

	mLoopbackTitle.setText("EAR KEY TEST");
	mLoopbackInfo.setText("Press Send/End key !");
    }

    /**
     * Returns true for every key, so keys other than the three handled do nothing; each hook
     * key-down repeats the recolor and sends another broadcast.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if(keyCode == KeyEvent.KEYCODE_BACK) {
	    Log.e(LOG_TAG, "KEYCODE : This is back_key");
	    finish();
	} else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
	    finish();
	} 
	else if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
	    Log.e(LOG_TAG, "!! KEYCODE_HEADSETHOOK on in SEND/END");
	    left.setBackgroundColor(getResources().getColor(R.color.yellow));
	    mLoopbackInfo.setText("Send/End Pressed !");
	    sendTestResultToRil("33", "P");
	}
	return true;
    }

    /**
     * Each call sends one broadcast whose FUNCTION and RESULT extras carry the two strings
     * unchanged.
     */
    public void sendTestResultToRil(String what, String result) {
	Intent i = new Intent("com.android.samsungtest.SendResultToRil");
	i.putExtra("FUNCTION", what);
	i.putExtra("RESULT", result);
	sendBroadcast(i);
    }

}
