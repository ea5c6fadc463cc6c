/*
 * Screen for testing the four directional keys of an optical joystick. Each arrow press plays a
 * click sound and, when nothing is pending, highlights that key yellow as the pending selection.
 * The center key marks the pending key green as passed and clears the selection. After every key
 * event the activity checks whether all four keys have passed, and if so it finishes with result
 * 0x28. A timed double press of BACK exits with result 0 instead.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

public class ojKeyTest extends Activity {
    private final String LOG_TAG = "ojKeyTest"; 
	/**
	 * Static, so the player is shared across instances; onDestroy releases it.
	 */
	private static MediaPlayer mkeyButtonMelody;
	private AudioManager mAudioManager;
	private TextView left, right, down, up;
	PowerManager pm;
	PowerManager.WakeLock wl;
	/**
	 * Index of the pending key: -1 means none, 0 is left, 1 is right, 2 is up and 3 is down. The
	 * same mapping indexes clickedarray.
	 */
	int selectedIndex=-1;
	/**
	 * One passed flag per direction, using the selectedIndex mapping.
	 */
	boolean clickedarray[]={false,false,false,false};
	private long mPrevTime;
	private long mCurrTime;
	private int mPrevKey;
	private int mCurrKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ojkeytest);
		
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ojKeyTest");
		wl.acquire();		
		mPrevKey = 0; mPrevTime = 0;
	    mCurrKey = 0; mCurrTime = 0;
		init();
	}
	
	private void init(){
		mkeyButtonMelody  = MediaPlayer.create(this, R.raw.button);
		mAudioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE); 
		setVolume();
		
		left = (TextView)findViewById(R.id.left);
		right = (TextView)findViewById(R.id.right);
		up = (TextView)findViewById(R.id.up);
		down = (TextView)findViewById(R.id.down);
	}
	
	public void onResume() {
		wl.acquire();
		super.onResume();
	}

	public void onPause() {
		wl.release();
		super.onPause();
	}

	public void onDestroy() {
		wl.release();
		if (mkeyButtonMelody != null) mkeyButtonMelody.release();
		super.onDestroy();
	}
	
	public void playButtonMelody() {
		mkeyButtonMelody.seekTo(0);
		mkeyButtonMelody.start();
	}
	
	public void setVolume() {
		// Sets the music stream, which MediaPlayer uses by default, to its maximum level. Flags 0
		// means no volume UI is shown.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); 
	}
	
	/**
	 * Only one key can be pending at a time. While left is pending (index 0), pressing right still
	 * plays the sound but does not highlight right; center must confirm left first. Keys that have
	 * already passed are ignored apart from the sound.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mCurrKey = keyCode;
		mCurrTime = event.getEventTime();
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
		    // On a valid double BACK, the method returns false right away, so the all-passed check
		    // below does not run.
		    if (BackKeyCheck()) {
		        if (event.getRepeatCount() <= 0 && !event.isLongPress()) {
		        		onExit();
		        		return false;
		        	}
		    }
		}
	
		if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
			playButtonMelody();
			if(!clickedarray[0]){
			if(selectedIndex==-1){
				selectedIndex=0;
				left.setBackgroundColor(getResources().getColor(R.color.yellow));
			}
		}}
	else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
		playButtonMelody();
		if(!clickedarray[1]){
		if(selectedIndex==-1){
			selectedIndex=1;
			right.setBackgroundColor(getResources().getColor(R.color.yellow));
	}
	}}
	else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
		playButtonMelody();
		if(!clickedarray[3]){
		if(selectedIndex==-1){
			selectedIndex=3;
			down.setBackgroundColor(getResources().getColor(R.color.yellow));
		}
	}}
	else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
		playButtonMelody();
		if(!clickedarray[2]){
		if(selectedIndex==-1){
			selectedIndex=2;
			up.setBackgroundColor(getResources().getColor(R.color.yellow));
		}
	}}
	else if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
		// When nothing is pending (index -1), center only plays the sound.
		playButtonMelody();
		switch(selectedIndex){
		case 0:
			clickedarray[0]=true;
			left.setBackgroundColor(getResources().getColor(R.color.green));
			selectedIndex=-1;
			break;
		case 1:
			clickedarray[1]=true;
			right.setBackgroundColor(getResources().getColor(R.color.green));
			selectedIndex=-1;
			break;
		case 2:
			clickedarray[2]=true;
			up.setBackgroundColor(getResources().getColor(R.color.green));
			selectedIndex=-1;
			break;
		case 3:
			clickedarray[3]=true;
			down.setBackgroundColor(getResources().getColor(R.color.green));
			selectedIndex=-1;
			break;
		}
	}
	// Rechecked after every key that reaches this point, so the screen finishes during the same
	// event that passes the fourth key.
	boolean isExit=true;
	for(int i=0; i<4;i++){
		if(!clickedarray[i]){
			  isExit = false;
		}
	}
	if(isExit){
		onFinish();
	}
	return true;
	}

    /**
     * Same timing rule as the sensor screen: a second BACK strictly between 300 and 1500 ms after
     * the recorded one. A miss makes the current press the new reference.
     */
    public boolean BackKeyCheck( ) {
	      boolean bRet = false;
	      if( (mPrevKey == KeyEvent.KEYCODE_BACK) &&
	          (mPrevTime != 0) &&
	         ((mCurrTime - mPrevTime) > 300) && ((mCurrTime - mPrevTime) < 1500) ) {
	          bRet = true;
	      }
	      else {
	          mPrevKey = mCurrKey;
	          mPrevTime = mCurrTime;
	      }
	      return bRet;
	} 
    
	public void onFinish() {
		// 0x28 is 40 in decimal and is reported when all four keys have passed; onExit reports 0.
		setResult(0x28);
		finish();
	}
	
	public void onExit() {
		setResult(0);
		finish();
	}
}
