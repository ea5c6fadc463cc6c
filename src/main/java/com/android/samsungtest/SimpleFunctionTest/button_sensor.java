/*
 * Screen that shows orientation and magnetic sensor test results through two listeners. It uses
 * the legacy SensorListener interface on the activity and the newer SensorEventListener in
 * handlersensor. onResume resets the sync flags, registers both listeners and shows the pass/fail
 * result from the stored values. The legacy listener writes the power-down result once an accuracy
 * report for the raw orientation sensor has arrived, then unregisters itself. The inner listener
 * keeps updating the degree text until onPause. A wake lock keeps the screen bright while the
 * activity is in front, and a timed double press of BACK closes it with result 207.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

public class button_sensor extends Activity implements SensorListener {

    int resultZero;//power down results
    int resultOne;
    int resultTwo;
    int resultThree;
    int resultFour;
    int int_st;
    int tmps;
    int hdst;
    int ds_dx;
    int ds_dy;
    int ds_dz;
    private TextView measure_result_text; 
    private TextView powerdown_result_text;
    private TextView dac_xyz_text;
    private TextView int_st_result_text;
    private TextView tmps_result_text;
    private TextView hdst_text;
    private TextView degree_text;
    /**
     * Static flag set to 1 by onAccuracyChanged for SENSOR_ORIENTATION_RAW; onSensorChanged writes
     * the power-down result only once it is 1.
     */
    private static int sync_reverse_flag = 0;
    private static int sync_flag = 0;
    private static float Previous_Value= 0;


    private Context mContext;
    private long mPrevTime;
    private long mCurrTime;
    private int mPrevKey;
    private int mCurrKey;

    Sensor mOrientationSensor;
    SensorManager mSensorManager;
    handlersensor mSensorListner;
    PowerManager pm;
    PowerManager.WakeLock wl;


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    mContext = getApplicationContext();


	// The legacy getSensors call returns a bitmask of the available sensors, which is only logged.
	int sensor =	mSensorManager.getSensors();
	Log.i("MagneticSensor"," "+sensor);

    setContentView(R.layout.button_sensor);

    mPrevKey = 0; mPrevTime = 0;
    mCurrKey = 0; mCurrTime = 0;

    measure_result_text = (TextView)findViewById(R.id.measure_result);
    powerdown_result_text = (TextView)findViewById(R.id.powerdown_result);
    dac_xyz_text = (TextView)findViewById(R.id.dac_xyz);
    int_st_result_text = (TextView)findViewById(R.id.int_st_result);
    tmps_result_text = (TextView)findViewById(R.id.tmps_result);
    degree_text = (TextView)findViewById(R.id.DEGREE_RESULT);
    hdst_text = (TextView)findViewById(R.id.HDST_RESULT);
    mSensorManager = (SensorManager)mContext.getSystemService(mContext.SENSOR_SERVICE);

	// The array is freshly allocated, so each value copied from it below starts at zero.
	int [] ret_value = new int[13];
	int_st = ret_value[5];
	tmps = ret_value[6];
	ds_dx = ret_value[10];
	ds_dy = ret_value[11];
	ds_dz = ret_value[12];
	resultZero = ret_value[0];
	resultOne = ret_value[1];
	resultTwo = ret_value[2];
	resultThree = ret_value[3];
	resultFour = ret_value[4];

    pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; onResume acquires it again
    // and onPause releases it.
    wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MagneticSensor");
    wl.acquire(); 

 // Filter for receiving orientation sensor events
    mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    mSensorListner = new handlersensor();
}

public void onDestroy() {
	wl.release(); 
	super.onDestroy();
	Log.e("MagneticSensor", "onDestroy");
}

public void onPause() {
	wl.release(); 
	super.onPause();
	Log.e("MagneticSensor", "onPause");
	mSensorManager.unregisterListener(mSensorListner); // orientation sensor listener - unregister			
}

@Override
protected void onResume() {	
   super.onResume();

   Log.i("MagneticSensor", "onResume");
   wl.acquire(); 
   // Resetting both static flags makes each resume wait for a fresh accuracy report before the
   // power-down result is written.
   sync_reverse_flag = 0;
   sync_flag = 0;
   mSensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_FASTEST);

   	///////////////////////////Set result value for display at LCD//////////////////////////
   	tmps_result_text.setText(String.valueOf(tmps));
   	int_st_result_text.setText(String.valueOf(int_st));
   	dac_xyz_text.setText("X:" + ds_dx + ",  Y:" + ds_dy + ",  Z:" + ds_dz );
 
   	
	///////////////////////////// for test PASS////////////
	if(((ds_dx >= 104 && ds_dx <=152)&&((ds_dy >= 104 && ds_dy <=152)&&(ds_dz >= 104 && ds_dz <=152)))
	&& (int_st == 1) && (tmps >= 110 && tmps <=152)) 
	measure_result_text.setText("Pass");
	else{  //////////////////////////////////for test Fail////////////
		// The red color set on Fail is never reset to another color in this class.
		measure_result_text.setTextColor(android.graphics.Color.RED);
		measure_result_text.setText("Fail");
		}

 		// The newer-API listener is registered separately and only updates the degree text;
 		// onPause removes it, but onStop does not.
 		mSensorManager.registerListener(mSensorListner,
				 mOrientationSensor,
				SensorManager.SENSOR_DELAY_FASTEST);

	}

public void onAccuracyChanged(int sensor, int accuracy) {
	Log.i("MagneticSensor", "sensor: " + sensor + ", accuracy: " + accuracy);
	// Only an accuracy report for the raw orientation sensor arms the power-down check, and its
	// accuracy value becomes the HDST number.
	if(sensor == SensorManager.SENSOR_ORIENTATION_RAW){
		sync_reverse_flag = 1;
		hdst = accuracy;
	}
}

@Override
protected void onStop() {
	mSensorManager.unregisterListener(this);
   super.onStop();
}



/**
 * Legacy callback that logs every value. Once the raw-orientation accuracy report has set the
 * flag, it writes HDST and the power-down result and unregisters this listener, so this happens at
 * most once per resume.
 */
public void onSensorChanged(int sensor, float[] values) {
		  Log.i("MagneticSensor", "sensor: " + sensor + ", x: " + values[0] + ", y: " + values[1] + ", z: " + values[2]);

		for (int i = 0; i < values.length; i++) {
				 Log.i("MagneticSensor", "x: values[" + i + "]" + values[i]);
		   }

		 if(sensor==SensorManager.SENSOR_ORIENTATION) {
			 if(sync_flag == 0){
				 sync_flag = 1;
			 }
		 }
		 if(sync_reverse_flag == 1)
		 {
			hdst_text.setText(String.valueOf(hdst));
			//////////////////////////////////////power down result check////////////
			if(((resultZero == 0) && (resultOne == 0)&&(resultTwo == 0) && (resultThree == 0)&&(resultFour == 0)))
				 {
				powerdown_result_text.setText("Pass");
				 }
			 else
				 {
				powerdown_result_text.setTextColor(android.graphics.Color.RED);
			    powerdown_result_text.setText("Fail");
				 }
			mSensorManager.unregisterListener(this);
		 }
		 }




/**
 * Always returns true, so every key is consumed. Only a BACK press that passes BackKeyCheck, and
 * is neither a repeat nor a long press, closes the screen.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {

    mCurrKey = keyCode;
    mCurrTime = event.getEventTime();

    switch(keyCode)
    {
    case KeyEvent.KEYCODE_BACK:
    	if (BackKeyCheck()) {
 	       if (event.getRepeatCount() <= 0 && !event.isLongPress()) {

	  		setResult(207);
			 onFinish();
 	       }
    	}
    	break;
    }
	return true;
}

/**
 * Returns true when the previous recorded key was BACK and this press falls strictly between 300
 * and 1500 ms after it. For example, a BACK at 1000 ms and another at 1800 ms give a gap of 800,
 * so the result is true. On true the previous key is not updated, and on false the current press
 * becomes the new reference. A gap of 200 ms fails and restarts the timing from the second press.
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


private void onFinish() {
	Log.i("MagneticSensor", "onFinish");
	finish();
}



private class handlersensor implements  SensorEventListener 
		{
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			/**
			 * Only orientation events are handled. values[0] is the azimuth in degrees and is
			 * shown as the degree text.
			 */
			public void onSensorChanged(SensorEvent event) {
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ORIENTATION:
				changeOrientation(event.values);
				break;
				}
			}

				private void changeOrientation(float[] orientationValues) {
				degree_text.setText(String.valueOf(orientationValues[0]));
				}
				}
}
