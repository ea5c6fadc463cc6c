/*
 * Launches FunctionTest and finishes once its result comes back, wrapping it with setup and
 * teardown. onCreate sets the autobrightness system setting and a light sensor sysfs switch to 0
 * and acquires a screen-bright wake lock. Each onResume broadcasts the InFTA index "1" and starts
 * FunctionTest for result with request code 14, and onDestroy broadcasts "0". Results for request
 * codes 6 and 13 are also routed through onActivityResult, and Back needs a timed double press.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SFTest extends Activity {

    /**
     * Set only by changeLocalTestResult(21), and nothing here resets it to false.
     */
    public boolean localTestResultSimpletest = false;

    private int mCurrKey;
    private int mPrevKey;
    private long mCurrTime;
    private long mPrevTime;

    PowerManager pm;
    PowerManager.WakeLock wl;

    private final String SIMPLE_FUNCTION_TEST_STATUS = "START";
    private long AFTER_BT_OFF_BT_ON_DURATION = 3 * 1000;
    private final int BT_ON_AFTER_BT_DISCOVERABLE_TIME = 10 * 1000;
    private Handler mHandlerBTOn = new Handler();

    private Handler mHandler = new Handler();

    String LOG_TAG = "SFTest";

    public void onCreate(Bundle savedIntanceState) {
	super.onCreate(savedIntanceState);
	mPrevKey = 0;
	mPrevTime = 0;
	mCurrKey = 0;
	mCurrTime = 0;


	turnOffAutobrightness();
	pm = (PowerManager) getSystemService(POWER_SERVICE);
	wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
	wl.acquire();
    }

    protected void onResume() {
	super.onResume();		
	wl.acquire();
	// Every resume sends the broadcast and starts FunctionTest again with request code 14, whose
	// result onActivityResult handles.
	sendInFTA("1");
	startActivityForResult(new Intent(this, FunctionTest.class), 14);		
    }

    protected void onDestroy() {
	super.onDestroy();
	wl.release();
	sendInFTA("0");
    }

    public void onPause() {
	super.onPause();
	wl.release();
    }

    /**
     * Writes two bytes to the sysfs file: '0' and then a zero byte, because the array is freshly
     * allocated; open or write failures are logged and ignored, and the stream is closed in
     * finally.
     */
    private void turnOffAutobrightness() {
	Settings.System.putInt(getContentResolver(), "autobrightness", 0);
	OutputStream fos = null;
	byte[] buf = new byte[2];
	try {
	    fos = new FileOutputStream(new File("/sys/class/lightsensor/switch_cmd/lightsensor_file_cmd"));
	    buf[0] = '0';
	    fos.write(buf);
	} catch (FileNotFoundException e) {
	    Log.e("IntensityTest", e.toString());
	} catch (IOException e) {
	    Log.e("IntensityTest", e.toString());
	} finally {
	    if (fos != null) {
		try {
		    fos.close();
		} catch (IOException ex) {
		}
	    }
	}
    }


    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    mCurrKey = keyCode;
	    mCurrTime = event.getEventTime();
	    boolean ret = true;

	    switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:				
		    if(BackKeyCheck() && event.getRepeatCount() <= 0 && !event.isLongPress()) {
			Log.e("KEYCODE", "This is back_key");
			finish();
		    }
		    break;
		case KeyEvent.KEYCODE_ENDCALL:
		    finish();
		    break;
		case KeyEvent.KEYCODE_SEARCH:
		    break;
		default:
		    ret = super.onKeyDown(keyCode, event);
		    break;
	    }
	    return ret;
	}

    // Back only counts when pressed twice, 300..1500 ms apart.
    public boolean BackKeyCheck() {
	boolean ret;

	// Example: Back at 2000 ms is stored; Back at 2200 ms gives 200, not over 300, so it fails and
	// becomes the new previous press; Back at 2700 ms gives 500 and passes.
	if(mPrevKey == KeyEvent.KEYCODE_BACK 
		&& mPrevTime != 0 
		&& (mCurrTime - mPrevTime) > 300 
		&& (mCurrTime - mPrevTime) < 1500) {
	    ret = true;
	} else {
	    mPrevKey = mCurrKey;
	    mPrevTime = mCurrTime;
	    ret = false;
	}

	return ret;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	    // Any result for request 14 finishes this activity, whatever the result code.
	    case 14:
		finish();
		if (resultCode == 45) {
		    finish();
		}
		break;
	    // Request 6 with result 35 chains to keypad2Test, and request 13 with result 41 marks the
	    // local result.
	    case 6:
		if (resultCode == 35) { 
		    keypad2Test();
		}
		break;
	    case 13:
		if (resultCode == 41) {
		    changeLocalTestResult(21);
		}
		break;
	    default:
		break;
	}
    }

    public void changeLocalTestResult(int whichTest) {						
	Log.e("SFTEST", "changeLocalTestResult");

	if (whichTest == 21) {
	    localTestResultSimpletest = true;
	}
    }

    public void sendInFTA(String what) {
	Intent i = new Intent("com.android.samsungtest.InFTA");
	i.putExtra("INDEX", what);
	sendBroadcast(i);
    }


    /**
     * finishActivity(6) closes any child started with request code 6 before Keypad2Test starts
     * with code 11, which has no case in onActivityResult, so its result is ignored.
     */
    public void keypad2Test() {
	Intent keypad2Intent = new Intent(this, Keypad2Test.class);
	finishActivity(6);
	startActivityForResult(keypad2Intent, 11);		
    }

}
