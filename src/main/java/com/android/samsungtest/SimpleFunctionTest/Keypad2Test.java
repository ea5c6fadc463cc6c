/*
 * Runs a factory keypad check. Each physical key the activity recognises toggles a flag and
 * recolours its label, and the activity finishes with result 39 once all 54 flags are set at the
 * same time. onCreate loads the layout, binds the labels and raises the music stream to maximum
 * before any key arrives. All the checking happens in onKeyUp, while onKeyDown consumes every key
 * so Activity's own key-down handling never runs. A back press opens a 500 ms window that a
 * DoubleClickTimer task closes on the Timer's thread, and a second back press inside it finishes
 * with result 0.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

import java.util.Timer;
import java.util.TimerTask;

public class Keypad2Test extends Activity {
	/**
	 * Holds the result of the latest completion check in onKeyUp. It is recomputed on every
	 * key-up, so it does not stay true once reached.
	 */
	private boolean pass = false;
	private boolean IsSpace = true;
	/**
	 * One label per tested key, bound by init from the keypad2 layout. onKeyUp paints a label blue
	 * when its flag turns on and red when a later press turns it off again.
	 */
	private TextView search,home,menu,zero,one,two,three,four,five,six,seven,eight,nine,shift,
					 q,w,e,r,t,y,u,i,o,p,enter,fn,a,s,d,f,g,h,j,k,l,z,x,c,v,space,mute,b,n,
					 m,dot,back,up,down,left,right,actback,smiley,sym,comma;
	/**
	 * Static, so it is shared by every instance of the activity. init replaces it on each creation
	 * and onDestroy releases it.
	 */
	private static MediaPlayer mkeyButtonMelody = null;
    /**
     * Fetched in init and used only by setVolume.
     */
    private AudioManager mAudioManager;
	/**
	 * Set true by onKeyUp on each press of its key. The completion check reads only IsPress, never
	 * this array.
	 */
	private boolean[] buttonDown = new boolean[54];
	/**
	 * Toggle state per key. Indices 0 to 25 are A to Z, 26 to 35 are digits 0 to 9, and 36 to 52
	 * are the special keys in the order onKeyUp tests them. Index 53 is the mute label, which only
	 * the space key drives. A key pressed an even number of times ends with its flag false, so it
	 * counts as untested.
	 */
	private boolean[] IsPress = new boolean[54];
	private final int KEYCODE_HOLD = 92;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: init must follow setContentView so its lookups find the layout's
		// views, and setVolume must follow init because it uses the AudioManager that init
		// fetches.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keypad2);
		Log.e("Keypad2Test","onCreate");
		
		init();
		setVolume();
	}
	@Override
	public void onResume(){
		super.onResume();
		Log.e("Keypad2Test","onResume");		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.e("Keypad2Test","onPause");
	}
	
	@Override
	public void onDestroy(){
		// Cancels any pending double-back timer so its background thread ends with the activity,
		// then releases the shared player.
		super.onDestroy();
		stop();
		if (mkeyButtonMelody != null) mkeyButtonMelody.release();
		Log.e("Keypad2Test","onDestroy");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}	
	
    /**
     * Created lazily by start and set back to null by stop, because a cancelled java.util.Timer
     * cannot accept new tasks. A null value means no back window is pending.
     */
    private Timer mNotifyTimer;
    /**
     * True from the first back press until DoubleClickTimer clears it 500 ms later or a second
     * back press consumes it. It is written on the Timer's thread as well as the UI thread.
     */
    private boolean mDoubleClick = false;
    
    /**
     * Runs once on the Timer's background thread and only closes the double-back window; it
     * touches no view.
     */
    class DoubleClickTimer extends TimerTask {
        @Override
        public void run() {
            mDoubleClick = false;
        }
    }

    /**
     * Reuses the existing Timer when there is one, so each call adds one more one-shot 500 ms task
     * to it.
     */
    public void start(){
        if (mNotifyTimer == null){
        	mNotifyTimer = new Timer();
        }
        mNotifyTimer.schedule(new DoubleClickTimer(), 500);
    }

    /**
     * With no timer this only clears the field. Cancelling drops a pending DoubleClickTimer, so a
     * window already consumed by a second back press is not reset late by the old task.
     */
    public void stop(){
		if (mNotifyTimer != null) {
			mNotifyTimer.cancel();
		}
		mNotifyTimer = null;
    }    
	
	/**
	 * Must run after setContentView, since every findViewById below looks up a view of the keypad2
	 * layout.
	 */
	private void init(){
		mkeyButtonMelody = MediaPlayer.create(this, R.raw.button);
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
		search = (TextView) this.findViewById(R.id.search);
		home = (TextView) this.findViewById(R.id.home);
		menu = (android.widget.TextView) this.findViewById(R.id.menu);
		zero = (android.widget.TextView) this.findViewById(R.id.zero);
		one = (TextView) this.findViewById(R.id.one);
		two = (TextView) this.findViewById(R.id.two);
		three = (TextView) this.findViewById(R.id.three);
		four = (TextView) this.findViewById(R.id.four);		
		five = (TextView) this.findViewById(R.id.five);
		six = (TextView) this.findViewById(R.id.six);
		seven = (TextView) this.findViewById(R.id.seven);
		eight = (TextView) this.findViewById(R.id.eight);
		nine = (TextView) this.findViewById(R.id.nine);
		shift = (TextView) this.findViewById(R.id.shift);
		q = (TextView) this.findViewById(R.id.q);
		w = (TextView) this.findViewById(R.id.w);
		e = (TextView) this.findViewById(R.id.e);
		r = (TextView) this.findViewById(R.id.r);
		t = (TextView) this.findViewById(R.id.t);
		y = (TextView) this.findViewById(R.id.y);
		u = (TextView) this.findViewById(R.id.u);
		i = (TextView) this.findViewById(R.id.i);
		o = (TextView) this.findViewById(R.id.o);
		p = (TextView) this.findViewById(R.id.p);
		enter = (TextView) this.findViewById(R.id.enter);
		fn = (android.widget.TextView) this.findViewById(R.id.fn);
		a = (TextView) this.findViewById(R.id.a);
		s = (android.widget.TextView) this.findViewById(R.id.s);
		d = (TextView) this.findViewById(R.id.d);
		f = (TextView) this.findViewById(R.id.f);
		g = (TextView) this.findViewById(R.id.g);
		h = (TextView) this.findViewById(R.id.h);
		j = (TextView) this.findViewById(R.id.j);
		k = (TextView) this.findViewById(R.id.k);
		l = (TextView) this.findViewById(R.id.l);		
		z = (TextView) this.findViewById(R.id.z);
		x = (TextView) this.findViewById(R.id.x);
		c = (TextView) this.findViewById(R.id.c);
		v = (TextView) this.findViewById(R.id.v);
		space = (TextView) this.findViewById(R.id.space);
		mute = (TextView) this.findViewById(R.id.mute);
		b = (TextView) this.findViewById(R.id.b);
		n = (TextView) this.findViewById(R.id.n);
		m = (android.widget.TextView) this.findViewById(R.id.m);
		dot = (TextView)this.findViewById(R.id.dot);
		back = (TextView) this.findViewById(R.id.back);
		up = (TextView) this.findViewById(R.id.up);
		down = (android.widget.TextView) this.findViewById(R.id.down);
		right = (android.widget.TextView) this.findViewById(R.id.right);
		left = (android.widget.TextView) this.findViewById(R.id.left);
		actback = (android.widget.TextView) this.findViewById(R.id.actback);
		smiley = (TextView) this.findViewById(R.id.smiley);
		sym = (TextView) this.findViewById(R.id.sym);
		comma = (TextView) this.findViewById(R.id.comma);
	    
	    // Covers indices 0 to 52. Index 53 keeps the false that Java gives every new boolean
	    // array, so all 54 flags start false.
	    for (int i=0; i<53;i++)
	    {
	    	buttonDown[i] = false;
	    	IsPress[i] = false;
	    }
	}
    /**
     * Raises only the music stream to its maximum, with flags 0 so the change shows no volume
     * panel and plays no sound.
     */
    public void setVolume() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * Reached only from onKeyUp once all 54 flags are true; 39 is the result code the caller
     * receives for a pass.
     */
    private void onFinish() {
        Log.i("Keypad2Test", "onFinish");

        setResult(39);
        finish();
    }
    /**
     * Result 0 is Activity.RESULT_CANCELED, the code returned when the tester aborts with a double
     * back press.
     */
    private void onForceFinish() {
        Log.i("Keypad2Test", "onForceFinish");

        setResult(0);
        finish();
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent  event) {
		return true;
	}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent  event) {
    	// A second back press within 500 ms aborts the test
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Worked case: back at 0 ms sets mDoubleClick and schedules its reset for 500 ms. Back
    		// again at 300 ms finds it true, cancels the timer and finishes with result 0. A
    		// second press at 700 ms instead finds it false and opens a new window.
    		if(!mDoubleClick){ 
	            mDoubleClick = true;
	            start();                 
	        }else{
	            stop();
	            mDoubleClick = false;
	            onForceFinish();
	        }
        }
        // Each branch below flips one IsPress flag and paints its label blue when the flag turns
        // on and red when it turns off. For example, pressing A twice leaves IsPress[0] false and
        // the A label red. The back key, already handled above, also reaches its own branch
        // further down.
        if (keyCode == KeyEvent.KEYCODE_A) {
        	if(!IsPress[0]){
        		IsPress[0] = true;
        		a.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[0] = false;
        		a.setTextColor(Color.RED);
        	}
        	buttonDown[0] = true;
        }else if (keyCode == KeyEvent.KEYCODE_B) {
        	if(!IsPress[1]){
        		IsPress[1] = true;
        		b.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[1] = false;
        		b.setTextColor(Color.RED);
        	}
        	buttonDown[1] = true;
        }else if (keyCode == KeyEvent.KEYCODE_C) {
    		// Holding Alt+C closes the test without a result
    		if(event.getMetaState() == 18 && event.getRepeatCount() > 25){
    			// Returning here skips both the toggle and the completion check below. Any other C
    			// event, including a plain tap, takes the normal toggle path for index 2.
    			Log.i("keypad2test","get finish");
    			finish();
    			return true;
    		}else{
	        	if(!IsPress[2]){
	        		IsPress[2] = true;
	        		c.setTextColor(Color.BLUE);
	        	}
	        	else{
	        		IsPress[2] = false;
	        		c.setTextColor(Color.RED);
	        	}
	        	buttonDown[2] = true;
    		}
        }else if (keyCode == KeyEvent.KEYCODE_D) {
        	if(!IsPress[3]){
        		IsPress[3] = true;
        		d.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[3] = false;
        		d.setTextColor(Color.RED);
        	}
        	buttonDown[3] = true;
        }else if (keyCode == KeyEvent.KEYCODE_E) {
        	if(!IsPress[4]){
        		IsPress[4] = true;
        		e.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[4] = false;
        		e.setTextColor(Color.RED);
        	}
        	buttonDown[4] = true;
        }else if (keyCode == KeyEvent.KEYCODE_F) {
        	if(!IsPress[5]){
        		IsPress[5] = true;
        		f.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[5] = false;
        		f.setTextColor(Color.RED);
        	}
        	buttonDown[5] = true;
        }else if (keyCode == KeyEvent.KEYCODE_G) {
        	if(!IsPress[6]){
        		IsPress[6] = true;
        		g.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[6] = false;
        		g.setTextColor(Color.RED);
        	}
        	buttonDown[6] = true;
        }else if (keyCode == KeyEvent.KEYCODE_H) {
        	if(!IsPress[7]){
        		IsPress[7] = true;
        		h.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[7] = false;
        		h.setTextColor(Color.RED);
        	}
        	buttonDown[7] = true;
        }else if (keyCode == KeyEvent.KEYCODE_I) {
        	if(!IsPress[8]){
        		IsPress[8] = true;
        		i.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[8] = false;
        		i.setTextColor(Color.RED);
        	}
        	buttonDown[8] = true;
        }else if (keyCode == KeyEvent.KEYCODE_J) {
        	if(!IsPress[9]){
        		IsPress[9] = true;
        		j.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[9] = false;
        		j.setTextColor(Color.RED);
        	}
        	buttonDown[9] = true;
        }else if (keyCode == KeyEvent.KEYCODE_K) {
        	if(!IsPress[10]){
        		IsPress[10] = true;
        		k.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[10] = false;
        		k.setTextColor(Color.RED);
        	}
        	buttonDown[10] = true;
        }else if (keyCode == KeyEvent.KEYCODE_L) {
        	if(!IsPress[11]){
        		IsPress[11] = true;
        		l.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[11] = false;
        		l.setTextColor(Color.RED);
        	}
        	buttonDown[11] = true;
        }else if (keyCode == KeyEvent.KEYCODE_M) {
        	if(!IsPress[12]){
        		IsPress[12] = true;
        		m.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[12] = false;
        		m.setTextColor(Color.RED);
        	}
        	buttonDown[12] = true;
        }else if (keyCode == KeyEvent.KEYCODE_N) {
        	if(!IsPress[13]){
        		IsPress[13] = true;
        		n.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[13] = false;
        		n.setTextColor(Color.RED);
        	}
        	buttonDown[13] = true;
        }else if (keyCode == KeyEvent.KEYCODE_O) {
        	if(!IsPress[14]){
        		IsPress[14] = true;
        		o.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[14] = false;
        		o.setTextColor(Color.RED);
        	}
        	buttonDown[14] = true;
        }else if (keyCode == KeyEvent.KEYCODE_P) {
        	if(!IsPress[15]){
        		IsPress[15] = true;
        		p.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[15] = false;
        		p.setTextColor(Color.RED);
        	}
        	buttonDown[15] = true;
        }else if (keyCode == KeyEvent.KEYCODE_Q) {
        	if(!IsPress[16]){
        		IsPress[16] = true;
        		q.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[16] = false;
        		q.setTextColor(Color.RED);
        	}
        	buttonDown[16] = true;
        }else if (keyCode == KeyEvent.KEYCODE_R) {
        	if(!IsPress[17]){
        		IsPress[17] = true;
        		r.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[17] = false;
        		r.setTextColor(Color.RED);
        	}
        	buttonDown[17] = true;
        }else if (keyCode == KeyEvent.KEYCODE_S) {
        	if(!IsPress[18]){
        		IsPress[18] = true;
        		s.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[18] = false;
        		s.setTextColor(Color.RED);
        	}
        	buttonDown[18] = true;
        }else if (keyCode == KeyEvent.KEYCODE_T) {
        	if(!IsPress[19]){
        		IsPress[19] = true;
        		t.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[19] = false;
        		t.setTextColor(Color.RED);
        	}
        	buttonDown[19] = true;
        }else if (keyCode == KeyEvent.KEYCODE_U) {
        	if(!IsPress[20]){
        		IsPress[20] = true;
        		u.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[20] = false;
        		u.setTextColor(Color.RED);
        	}
        	buttonDown[20] = true;
        }else if (keyCode == KeyEvent.KEYCODE_V) {
        	if(!IsPress[21]){
        		IsPress[21] = true;
        		v.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[21] = false;
        		v.setTextColor(Color.RED);
        	}
        	buttonDown[21] = true;
        }else if (keyCode == KeyEvent.KEYCODE_W) {
        	if(!IsPress[22]){
        		IsPress[22] = true;
        		w.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[22] = false;
        		w.setTextColor(Color.RED);
        	}
        	buttonDown[22] = true;
        }else if (keyCode == KeyEvent.KEYCODE_X) {
        	if(!IsPress[23]){
        		IsPress[23] = true;
        		x.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[23] = false;
        		x.setTextColor(Color.RED);
        	}
        	buttonDown[23] = true;
        }else if (keyCode == KeyEvent.KEYCODE_Y) {
        	if(!IsPress[24]){
        		IsPress[24] = true;
        		y.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[24] = false;
        		y.setTextColor(Color.RED);
        	}
        	buttonDown[24] = true;
        }else if (keyCode == KeyEvent.KEYCODE_Z) {
        	if(!IsPress[25]){
        		IsPress[25] = true;
        		z.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[25] = false;
        		z.setTextColor(Color.RED);
        	}
        	buttonDown[25] = true;
        }else if (keyCode == KeyEvent.KEYCODE_0) {
        	if(!IsPress[26]){
        		IsPress[26] = true;
        		zero.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[26] = false;
        		zero.setTextColor(Color.RED);
        	}
        	buttonDown[26] = true;
        }else if (keyCode == KeyEvent.KEYCODE_1) {
        	if(!IsPress[27]){
        		IsPress[27] = true;
        		one.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[27] = false;
        		one.setTextColor(Color.RED);
        	}
        	buttonDown[27] = true;
        }else if (keyCode == KeyEvent.KEYCODE_2) {
        	if(!IsPress[28]){
        		IsPress[28] = true;
        		two.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[28] = false;
        		two.setTextColor(Color.RED);
        	}
        	buttonDown[28] = true;
        }else if (keyCode == KeyEvent.KEYCODE_3) {
        	if(!IsPress[29]){
        		IsPress[29] = true;
        		three.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[29] = false;
        		three.setTextColor(Color.RED);
        	}
        	buttonDown[29] = true;
        }else if (keyCode == KeyEvent.KEYCODE_4) {
        	if(!IsPress[30]){
        		IsPress[30] = true;
        		four.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[30] = false;
        		four.setTextColor(Color.RED);
        	}
        	buttonDown[30] = true;
        }else if (keyCode == KeyEvent.KEYCODE_5) {
        	if(!IsPress[31]){
        		IsPress[31] = true;
        		five.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[31] = false;
        		five.setTextColor(Color.RED);
        	}
        	buttonDown[31] = true;
        }else if (keyCode == KeyEvent.KEYCODE_6) {
        	if(!IsPress[32]){
        		IsPress[32] = true;
        		six.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[32] = false;
        		six.setTextColor(Color.RED);
        	}
        	buttonDown[32] = true;
        }else if (keyCode == KeyEvent.KEYCODE_7) {
        	if(!IsPress[33]){
        		IsPress[33] = true;
        		seven.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[33] = false;
        		seven.setTextColor(Color.RED);
        	}
        	buttonDown[33] = true;
        }else if (keyCode == KeyEvent.KEYCODE_8) {
        	if(!IsPress[34]){
        		IsPress[34] = true;
        		eight.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[34] = false;
        		eight.setTextColor(Color.RED);
        	}
        	buttonDown[34] = true;
        }else if (keyCode == KeyEvent.KEYCODE_9) {
        	if(!IsPress[35]){
        		IsPress[35] = true;
        		nine.setTextColor(Color.BLUE);
        	}
        	else{
        		IsPress[35] = false;
        		nine.setTextColor(Color.RED);
        	}
        	buttonDown[35] = true;
        }else if (keyCode == KeyEvent.KEYCODE_SEARCH){
			if (!IsPress[36]){
				IsPress[36] = true;
				search.setTextColor(Color.BLUE);
			}
			else{
				IsPress[36] = false;
				search.setTextColor(Color.RED);
			}
        	buttonDown[36] = true;				
		}else if (keyCode == KeyEvent.KEYCODE_ENTER){
			if (!IsPress[37]){
				IsPress[37] = true;
				enter.setTextColor(Color.BLUE);
			}
			else{
				IsPress[37] = false;
				enter.setTextColor(Color.RED);
			}
        	buttonDown[37] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_SPACE){
			// The space key drives both the space and the mute label
			if (!IsPress[38] && !IsPress[53]){
				// Starting with both flags off, successive space presses give (space, mute) = (on,
				// off), (on, on), (off, on), (off, off). Both are on only after the 2nd, 6th, 10th
				// and so on press, so a pass needs the space count to stop at one of those.
				IsPress[38] = true;
				space.setTextColor(Color.BLUE);
			}
			else if (IsPress[38] && !IsPress[53]){
				IsPress[53] = true;
				mute.setTextColor(Color.BLUE);
			}
			else if (IsPress[38] && IsPress[53]){
				IsPress[38] = false;
				space.setTextColor(Color.RED);
			}
			else if (!IsPress[38] && IsPress[53]){
				IsPress[53] = false;
				mute.setTextColor(Color.RED);
			}
        	// Both indices are marked on every space press, whichever branch above ran.
        	buttonDown[38] = true;	
        	buttonDown[53] = true;
		}else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT){
			if (!IsPress[39]){
				IsPress[39] = true;
				shift.setTextColor(Color.BLUE);
			}
			else{
				IsPress[39] = false;
				shift.setTextColor(Color.RED);
			}
        	buttonDown[39] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_PERIOD){
			if (!IsPress[40]){
				IsPress[40] = true;
				dot.setTextColor(Color.BLUE);
			}
			else{
				IsPress[40] = false;
				dot.setTextColor(Color.RED);
			}
        	buttonDown[40] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_DEL){
			if (!IsPress[41]){
				IsPress[41] = true;
				back.setTextColor(Color.BLUE);
			}
			else{
				IsPress[41] = false;
				back.setTextColor(Color.RED);
			}
        	buttonDown[41] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT){
			if (!IsPress[42]){
				IsPress[42] = true;
				fn.setTextColor(Color.BLUE);
			}
			else{
				IsPress[42] = false;
				fn.setTextColor(Color.RED);
			}
        	buttonDown[42] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			if (!IsPress[43]){
				IsPress[43] = true;
				down.setTextColor(Color.BLUE);
			}
			else{
				IsPress[43] = false;
				down.setTextColor(Color.RED);
			}
        	buttonDown[43] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
			if (!IsPress[44]){
				IsPress[44] = true;
				up.setTextColor(Color.BLUE);
			}
			else{
				IsPress[44] = false;
				up.setTextColor(Color.RED);
			}
        	buttonDown[44] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			if (!IsPress[45]){
				IsPress[45] = true;
				left.setTextColor(Color.BLUE);
			}
			else{
				IsPress[45] = false;
				left.setTextColor(Color.RED);
			}
        	buttonDown[45] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			if (!IsPress[46]){
				IsPress[46] = true;
				right.setTextColor(Color.BLUE);
			}
			else{
				IsPress[46] = false;
				right.setTextColor(Color.RED);
			}
        	buttonDown[46] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_MENU){
			if (!IsPress[47]){
				IsPress[47] = true;
				menu.setTextColor(Color.BLUE);
			}
			else{
				IsPress[47] = false;
				menu.setTextColor(Color.RED);
			}
        	buttonDown[47] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_BACK){
			if (!IsPress[48]){
				IsPress[48] = true;
				actback.setTextColor(Color.BLUE);
			}
			else{
				IsPress[48] = false;
				actback.setTextColor(Color.RED);
			}
        	buttonDown[48] = true;	
		}else if (keyCode == 117){ // sym key
			if (!IsPress[49]){
				IsPress[49] = true;
				sym.setTextColor(Color.BLUE);
			}
			else{
				IsPress[49] = false;
				sym.setTextColor(Color.RED);
			}
        	buttonDown[49] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_COMMA){
			if (!IsPress[50]){
				IsPress[50] = true;
				comma.setTextColor(Color.BLUE);
			}
			else{
				IsPress[50] = false;
				comma.setTextColor(Color.RED);
			}
        	buttonDown[50] = true;	
		}else if (keyCode == 116){ // smiley key
			if (!IsPress[51]){
				IsPress[51] = true;
				smiley.setTextColor(Color.BLUE);
			}
			else{
				IsPress[51] = false;
				smiley.setTextColor(Color.RED);
			}
        	buttonDown[51] = true;	
		}else if (keyCode == KeyEvent.KEYCODE_HOME){
			if (!IsPress[52]){
				IsPress[52] = true;
				home.setTextColor(Color.BLUE);
			}
			else{
				IsPress[52] = false;
				home.setTextColor(Color.RED);
			}
        	buttonDown[52] = true;	
		}	
		// Scans in index order and stops at the first false flag, logging its index. pass becomes
		// true only when the scan reaches index 53 with every flag set, so a single untested or
		// double-pressed key, such as index 0 after two presses of A, keeps the test open.
		for ( int i = 0; i < 54; i++ ) {
			if( !IsPress[i] ){
				Log.e("Keypad2Test","fail - "+i);
				pass = false;
				break;
			}else{
				if( i == 53 ) {
					Log.e("Keypad2Test","All pressed button ");
					pass = true;
				}
			}			
		}		
		
		// With all 54 flags set, onFinish sets result 39 and finishes; otherwise the activity
		// keeps waiting for keys.
		if( pass ){
			onFinish();
		}
		
		// Returning true marks every key-up as handled, including keys that match no branch above
		// and so change no flag.
		return true;
    }
}
