/*
 * Shows two images passed in the launching intent, each turned 90 degrees, and prints scaled
 * accelerometer readings while the test runs. Each sensor event stores the scaled values in the
 * listener's data array, requests portrait when the x reading is near zero and landscape when x is
 * large with y and z bounded, and sets pass flags along the way. Once a vertical reading has been
 * seen and then a horizontal one, onFinish unregisters the listener and returns result 31. A
 * double press of Back cancels with RESULT_CANCELED instead, and a screen-bright wake lock is
 * acquired in onCreate and onResume.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class OrientationTest extends Activity {
    private SensorManager mSensorManager;
    private handlersensor mlistner;
    private ImageView megaimage, vgaimage;
    /**
     * Static, so the last rotated bitmaps are shared by all instances; each is null when
     * rotateBitmap failed.
     */
    private static Bitmap megaRotatedBitmap, vgaRotatedBitmap;
    private boolean mTestPass = false;
    private boolean mToastDisplayed = false;
    TextView x, y, z;
    PowerManager pm;
    PowerManager.WakeLock wl;

    /**
     * onKeyDown writes the current key and time on every press, but BackKeyCheck copies them into
     * the previous pair only when its check fails, so a second Back is measured against the first.
     */
    private int mCurrKey;
    private int mPrevKey;
    private long mCurrTime;
    private long mPrevTime;

    private final String LOG_TAG = "OrientationTest";

    public void onCreate(Bundle savedIntanceState) {
	super.onCreate(savedIntanceState);
	setContentView(R.layout.orientation);

	pm = (PowerManager) getSystemService(POWER_SERVICE);
	wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
	wl.acquire();

	mPrevKey = 0;
	mPrevTime = 0;
	mCurrKey = 0;
	mCurrTime = 0;

	init();
	Log.e(LOG_TAG, "onCreate");

	// Both extras must be present, because the .length reads below use the arrays without a null
	// check.
	byte[] MegaData = getIntent().getByteArrayExtra("Mega_data");
	byte[] VgaData = getIntent().getByteArrayExtra("Vga_data");
	Bitmap MegaPic = BitmapFactory.decodeByteArray(MegaData, 0, MegaData.length);
	Bitmap VgaPic = BitmapFactory.decodeByteArray(VgaData, 0, VgaData.length);

	// rotateBitmap returns null on any exception, so the else branches below fall back to showing
	// the unrotated decoded image.
	megaRotatedBitmap = rotateBitmap(MegaPic);
	vgaRotatedBitmap = rotateBitmap(VgaPic);

	if (megaRotatedBitmap != null) {
	    megaimage.setBackgroundDrawable(new BitmapDrawable(megaRotatedBitmap));
	} else {
	    megaimage.setBackgroundDrawable(new BitmapDrawable(MegaPic));
	}
	if (vgaRotatedBitmap != null) {
	    vgaimage.setBackgroundDrawable(new BitmapDrawable(vgaRotatedBitmap));
	} else {
	    vgaimage.setBackgroundDrawable(new BitmapDrawable(VgaPic));
	}

	x = (TextView)findViewById(R.id.x_d);
	y = (TextView)findViewById(R.id.y_d);
	z = (TextView)findViewById(R.id.z_d);
	x.setText("X : ");
	y.setText("Y : ");
	z.setText("Z : ");	
    }
    @Override
    public void onResume() {
	super.onResume();
	wl.acquire();
	// onPause unregisters the listener, so it is registered again here.
	mSensorManager.registerListener(mlistner, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
	Log.e(LOG_TAG, "onResume");
    }

    @Override
    public void onPause() {
	super.onPause();
	mSensorManager.unregisterListener(mlistner);
	wl.release();
	Log.e(LOG_TAG, "onPause");
    }

    public void onDestroy() {
	super.onDestroy();
	wl.release();
	Log.e(LOG_TAG, "onDestory");
    }

    /**
     * Applies a 90-degree rotation matrix and creates a filtered copy, so width and height swap: a
     * 640x480 source gives 480x640; any exception, including a null argument, yields null.
     */
    private Bitmap rotateBitmap(Bitmap orignalBitmap) {
	try {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(90);
	    Bitmap rotated = Bitmap.createBitmap(orignalBitmap, 0, 0, orignalBitmap.getWidth(),
		    orignalBitmap.getHeight(), matrix, true);
	    return rotated;
	} catch (Exception e) {
	    Log.d("Orientation Test", "**@@@@####****Exception rotateBitmap!!!***####@@@@***");
	    return null;
	}
    }

    /**
     * Unregistering stops further events, so isPass cannot call this again once it takes effect;
     * 31 is the result code the caller receives.
     */
    public void onFinish() {
	if (!mToastDisplayed) {
	    mToastDisplayed = true;
	}
	mSensorManager.unregisterListener(mlistner);
	setResult(31);
	Log.i("Orientation Test", "Result OK");
	finish();
    }

    public void onExit() {
	mSensorManager.unregisterListener(mlistner);
	setResult(RESULT_CANCELED);
	Log.i("Orientation Test", "Result Canceled");
	finish();
    }

    /**
     * If the sensor service lookup or registration throws, the exception is only logged, and the
     * test then never receives readings.
     */
    private void init() {
	megaimage = (ImageView) findViewById(R.id.megacam);
	vgaimage = (ImageView) findViewById(R.id.vgacam);

	mlistner = new handlersensor();
	try {
	    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    Log.d("Orientation", "Got the sensor service");
	    Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    Log.d("Orientation", "Got the accelerometer sensor");
	    mSensorManager.registerListener(mlistner, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
	    Log.d("Orientation", "Successfully registered the sensor listner");
	} catch (Exception e) {
	    Log.d("Orientation", "***@@@@****Exception*****@@@@@*****");
	}
    }

    /**
     * The key and time are stored before the branches so BackKeyCheck can read them; returning
     * true consumes every key, so the default Back handling never runs, and the DPAD_CENTER finish
     * leaves the result at the default RESULT_CANCELED.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {		
	mCurrKey = keyCode;
	mCurrTime = event.getEventTime();

	if(keyCode == KeyEvent.KEYCODE_BACK) {
	    // The first Back only records its time; a later press inside the window that is not a
	    // repeat or long press cancels the test.
	    if(BackKeyCheck() && event.getRepeatCount() <= 0 && !event.isLongPress()) {
		Log.e("KEYCODE", "This is back_key");
		onExit();
	    }
	} else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
	    finish();
        } else if(keyCode == KeyEvent.KEYCODE_HOME) {
            Log.d(LOG_TAG, "KEYCODE_HOME");
        } else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            Log.d(LOG_TAG, "KEYCODE_SEARCH");
        } else if(keyCode == KeyEvent.KEYCODE_MENU) {
            Log.d(LOG_TAG, "KEYCODE_MENU");
        }

	return true;
    }

    // Back only counts when pressed twice, 100..2000 ms apart.
    public boolean BackKeyCheck() {
	boolean ret;

	// Example: Back at 1000 ms is stored because mPrevTime is 0; Back at 1500 ms gives 500, inside
	// 100..2000, so it passes; had it come at 3500 ms, 2500 fails and 3500 becomes the new
	// previous press.
	if(mPrevKey == KeyEvent.KEYCODE_BACK 
		&& mPrevTime != 0 
		&& (mCurrTime - mPrevTime) > 100 
		&& (mCurrTime - mPrevTime) < 2000) {
	    ret = true;
	} else {
	    mPrevKey = mCurrKey;
	    mPrevTime = mCurrTime;
	    ret = false;
	}

	return ret;
    }

    private class handlersensor implements SensorEventListener {
	/**
	 * verticalPass is set whenever x is in range, but horizontalPass only after verticalPass, so
	 * the device must be held vertical before it is turned horizontal.
	 */
	private boolean verticalPass = false;
	private boolean horizontalPass = false;

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private float data[] = new float[3];
	NumberFormat df = new DecimalFormat("0.000");

	public void onSensorChanged(SensorEvent event) {
	    // Each raw value is multiplied by 24 and truncated toward zero, with x and z negated: a
	    // raw x of 9.81 gives (int)(-235.44) = -235, shown as "X : -235.0" since data holds
	    // floats.
	    float m_Rev_Convert = 24;
	    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		data[0] = (int)(-m_Rev_Convert*event.values[0]);
		data[1] = (int)(m_Rev_Convert*event.values[1]);
		data[2] = (int)(-m_Rev_Convert*event.values[2]);
                x.setText("X : " + data[0]);
                y.setText("Y : " + data[1]);
                z.setText("Z : " + data[2]);                
	    }
	    Log.d("Orientation", "On Sensor changed");
	    if (isVertical()) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Log.d("Orientation", "vertical now.. ");
	    }
	    // The x ranges of the two checks (-48..48 and 144 or more) never overlap, so at most one
	    // orientation is requested per event.
	    if (isHorizontal()) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Log.d("Orientation", "horizontal now.. ");
	    }
	    isPass();

	}

	private boolean isVertical() {
	    boolean ret = false;
	    // In raw units this is a raw x between -2.0 and 2.0, since 48 / 24 = 2.
	    if (-48 <= data[0] && data[0] <= 48) {
		Log.d("OrientationTest","[[x="+String.valueOf(data[0])+"]]");
		ret = true;
		verticalPass = true;
	    }
	    return ret;
	}

	private boolean isHorizontal() {
	    boolean ret = false;
	    // Because x is negated, 144 here means a raw x of -6.0 or less; y must stay within raw
	    // ±3.0 and z within raw ±7.0.
	    if (144 <= data[0] && (-72<= data[1] && data[1] <= 72) && (-168 <= data[2] && data[2] <= 168)) {
		Log.d("OrientationTest","[[x="+String.valueOf(data[0])+"]][[y="+String.valueOf(data[1])+"]]");
		ret = true;
		if (verticalPass == true) {
		    Log.d("OrientationTest","horizontalPass = true");
		    horizontalPass = true;
		}
	    }
	    return ret;
	}

	/**
	 * Runs after every event, so events already queued after both flags are set may call onFinish
	 * more than once.
	 */
	private void isPass() {
	    if (verticalPass && horizontalPass) {
		Log.i("Orientation Test", "Pass is completed");
		mTestPass = true; 
		onFinish();
	    }
	}

    }
}
