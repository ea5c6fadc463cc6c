/*
 * Sends a four-byte raw OEM request through the default Phone and waits for the reply in mHandler.
 * When the reply has no exception, the handler starts an external activity by fixed component
 * name, with keyString and secondary extras, for result under active_code. When that activity
 * returns, this one sets result 206 if it was started with the SECONDARY_TEST_START extra and the
 * child returned RESULT_OK, and then finishes. A screen-bright wake lock is acquired in onCreate
 * and onResume.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import stubs.telephony.Phone;
import stubs.telephony.PhoneFactory;
import com.android.samsungtest.FactoryTest.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SecondaryTest extends Activity{
    /**
     * Assigned in onCreate before getOemData runs, which depends on it being set.
     */
    private Phone mPhone = null;
    /**
     * Stays 0, and is used both to launch the child activity and to match its result.
     */
    int active_code = 0;
    String LOG_TAG ="Secondar";
    /**
     * Non-null only when the launching intent carried the string extra; it gates result 206.
     */
    private String mFactoryTestApp = null;

    PowerManager pm;
    PowerManager.WakeLock wl;
    
    private Handler mHandler = new Handler() {
	public void handleMessage(Message msg) {
	    Log.i(LOG_TAG, "handleMessage");
	    
	    AsyncResult ar;
	    switch(msg.what) {

		case EVENT_SECONDARY_INTENT:
		    ar=(AsyncResult)msg.obj;
		    // On an error reply nothing is launched and the activity stays open.
		    if(ar.exception != null) {
			Log.i(LOG_TAG," secondary AsyncResult Exception Occur!!!");	
			return;
		    }else {
			Log.i(LOG_TAG,"succuess");
			String str_loc = "DEBUG_SCR";
			int secondary_loc = 1000;
			Intent intent_loc = new Intent();
			intent_loc.setComponent(new ComponentName("com.android.hiddenmenu", "com.android.hiddenmenu.TerminalMode"));
			intent_loc.putExtra("keyString",str_loc);
			intent_loc.putExtra("secondary",secondary_loc);
			startActivityForResult(intent_loc,active_code );	
		}			
	    	break;
	    }
	}

    };

    
    /**
     * Serves as the second byte of the request payload and as the what of the completion message,
     * so the reply reaches the case in mHandler.
     */
    private static final int EVENT_SECONDARY_INTENT = 34;

    @Override
    public void onCreate(Bundle icicle) {
	super.onCreate(icicle);
	setContentView(R.layout.secondarytest);
	Log.i("secondary--->","calling activity secondary test after on create");
	
	mPhone = PhoneFactory.getDefaultPhone();
	
	mFactoryTestApp = this.getIntent().getStringExtra("SECONDARY_TEST_START");

	Log.i("secondary--->","calling activity secondary test calling getOemData");	
	getOemData();

	pm = (PowerManager) getSystemService(POWER_SERVICE);
	wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
	wl.acquire();
    }

    @Override
    public void onResume() {
	super.onResume();
	wl.acquire();
	Log.e(LOG_TAG, "onResume");
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	wl.release();
	Log.e(LOG_TAG, "onDestroy");
    }
    
    @Override
     public void onPause() {
	super.onPause();
	wl.release();
	Log.e(LOG_TAG, "onPause");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if(requestCode == active_code){

	    Log.i(LOG_TAG, "came back from secondary menu"); 

	    // When the gate fails, the activity finishes without setResult, so its caller sees the
	    // default RESULT_CANCELED.
	    if (mFactoryTestApp != null && resultCode == RESULT_OK) {
		setResult(206);
	    }
			
	    finish();
			      
	}
	else{
	    // Results for any other request code are only logged, and the activity stays open.
	    Log.e(LOG_TAG, "fail to return properly");
	}
    }

     // Sends the raw OEM RIL request; the reply arrives in mHandler.
     private void getOemData() {
			// The four bytes go into the DataOutputStream in this exact order and become the
			// payload; an IOException abandons the request without sending anything.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try {
				Log.i(LOG_TAG, " writing byte data");
				dos.writeByte((byte) 0xc);
				dos.writeByte((byte) EVENT_SECONDARY_INTENT);
				dos.writeByte((byte) 0x4);
				dos.writeByte((byte)1);
				Log.i(LOG_TAG, " completed writing  byte data");
			} catch (IOException e) {
				Log.i(LOG_TAG, " failed to write");
				return;
			}
			Log.i(LOG_TAG, " sending the RIL command");
			mPhone.invokeOemRilRequestRaw(bos.toByteArray(), mHandler
					.obtainMessage(EVENT_SECONDARY_INTENT));
		}

}
