/*
 * Runs a factory test menu of eleven hardware checks and keeps each check's state in testResult,
 * where 0 means untested, 1 pass and 2 fail; the same number indexes textColor for black, blue and
 * red. Results come from child test activities through onActivityResult, from the headset and
 * media broadcast receivers, from a key press, or from delayed Bluetooth checks, and most writers
 * store the value under the row's mSaveResult code with setProperty and broadcast P or F with
 * sendTestResultToRil. On launch, onCreate loads saved results and initialTestResult can overwrite
 * them from system properties. FactoryTestAdapter draws each row's colour from testResult, and the
 * list background changes once every entry is 1. onCreate takes a screen wake lock and disables
 * the keyguard; a double back press undoes both and finishes.
 */
package com.android.samsungtest.FactoryTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.samsungtest.SimpleFunctionTest.LoopbackTest;
import com.android.samsungtest.SimpleFunctionTest.LoudSpkLoopbackTest;
import com.android.samsungtest.SimpleFunctionTest.MagneticSensorTest;
import com.android.samsungtest.SimpleFunctionTest.SecondaryTest;
import com.android.samsungtest.SimpleFunctionTest.SimpleFunctionTest;
import com.android.samsungtest.SimpleFunctionTest.TouchTest;
import com.android.samsungtest.SimpleFunctionTest.UsbTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class FactoryTestApp extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Set to this in onCreate; setProperty reads preferences through it.
	 */
	private Context mContext;
	/**
	 * Holds ril.cdma.factory_receive after onCreate, then the ril.cdma.factoryprocessresult string
	 * once initialTestResult imports it.
	 */
	String factory_test_result;
	private View mView;
	FactoryTestAdapter mFTA;
	ListView mFactoryTestAppListView;
	TextView mTestName;

	/**
	 * Position of the "T<code>" tag found by initialTestResult's latest search, or -1 when the tag
	 * is absent.
	 */
	int test_index;
	/**
	 * Static fields, so the lock made by the newest onCreate replaces any earlier one.
	 */
	private static PowerManager powerManager = null;
	private static PowerManager.WakeLock wakeLock = null;
	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	private AudioManager audioManager;
	private MediaPlayer mMediaPlayer;

	/**
	 * Key code and event time of the previous back press and of the current key; BackKeyCheck
	 * compares them to detect a double press.
	 */
	private int mPrevKey;
	private long mPrevTime;
	private int mCurrKey;
	private long mCurrTime;

	private final String SIMPLE_FUNCTION_TEST_START = "SIMPLE_FUNCTION_TEST_START";
	private final String LOOPBACK_TEST_START = "LOOPBACK_TEST_START";
	private final String PACKETCALL_TEST_START = "PACKETCALL_TEST_START";
	private final String TSP_TEST_START = "TSP_TEST_START";
	private final String MP3_TEST_START = "MP3_TEST_START";
	private final String SECONDARY_TEST_START ="SECONDARY_TEST_START";
	private final String MAGNETIC_TEST_START = "MAGNETIC_TEST_START";
	private final String USBPATH_TEST_START = "USBPATH_TEST_START";

	/**
	 * Parallel arrays by row position: items is the label, testResult the state, mSaveResult the
	 * code used both as the preference key and as the FUNCTION sent to the RIL. Positions are
	 * hard-coded across the class (4 is Bluetooth, 8 the SD card, and so on), so the order cannot
	 * change in one place alone.
	 */
	String[] items = { "Simple Test[21]", "Packet Loopback[22]", "EARPHONE[32]", "EARPHONE KEY[33]", "BT[23]", "(L)Speaker[25]","Tsp Test[34]", "USB[39]", "SD Card[19]","Magnetic Sensor[38]", "2nd RSSI Debug[20]" };
	int[] testResult = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Indexed by a testResult value: 0 black, 1 blue, 2 red; any other stored value would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] textColor = { Color.BLACK, Color.BLUE, Color.RED };
	String[] mSaveResult = { "21", "22", "32", "33", "23", "25", "34", "39", "19", "38", "20" };

	/**
	 * Row views captured by getView for results that arrive outside a click; null while no
	 * on-screen view shows that row.
	 */
	private View mBTView;
	private View mSDCardView;

	/**
	 * Set to 1 by the first speaker playback and not cleared in this class; from then on a tap
	 * while the clip plays only stops it.
	 */
	private int mSPK = 0;

	/**
	 * Waits before the Bluetooth check reads the adapter state: 7 s after enable, 4 s after
	 * disable.
	 */
	private long AFTER_BT_ON_DURATION = 7*1000;
	private long AFTER_BT_OFF_DURATION = 4*1000;
	private final int BT_ON_AFTER_BT_DISCOVERABLE_TIME = 7 * 1000;

	
	/**
	 * Created while the activity is constructed on the main thread, so the delayed Bluetooth
	 * checks also run there and can touch views directly.
	 */
	private Handler mHandlerBTOn = new Handler();
	private Handler mHandlerBTOff = new Handler();
	private Handler mHandler = new Handler();
	private Handler mHandlerDelay = new Handler();
	private long AFTER_BT_OFF_BT_ON_DELAY = 3 * 1000;


	private final int MAX_BUFFER_SIZE = 100;
	/**
	 * Fetched by the BT row or switchOfBtifOn and null until then, which the back-key path checks
	 * before turning Bluetooth off.
	 */
	private BluetoothAdapter btAdapter;
	/**
	 * Adapter state seen when the BT row was tapped: STATE_OFF, STATE_ON, or 0 for any other
	 * state; it is only logged.
	 */
	private int result_bt_1 = 0;

	private final int NEVER_TIMEOUT = -1;
	private static AlertDialog sDisplayInfoDialog = null;

    Handler mHandlerfactory =new Handler();
	  
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factorytest_app);

		// After a configuration change the row view tapped before it comes back from
		// onRetainNonConfigurationInstance, so a child result arriving later still has a view to
		// recolour.
		final Object saved = getLastNonConfigurationInstance();
		if (saved != null) {
			HashMap<String, Object> map = (HashMap<String, Object>) saved;
			mView = (View) map.get("mView");
		}

		mContext = this;
		mFTA = new FactoryTestAdapter();
		mFactoryTestAppListView = (ListView) findViewById(R.id.factorytest_list);
		mTestName = (TextView) findViewById(R.id.text1);
		mFactoryTestAppListView.setOnItemClickListener(this);
		mFactoryTestAppListView.setAdapter(mFTA);
		
		// Read here only for the log; initialTestResult reads the property again itself.
		factory_test_result = SystemProperties.get("ril.cdma.factory_receive"); 
		Log.i("FactoryTestApp","= onCreate ==== factory_test_result : "+factory_test_result);
		// The results saved so far are taken back, on a later launch as on a rotation; a result
		// set from the RIL, read next, still wins.
		for (int i = 0; i < mSaveResult.length; i++)
			testResult[i] = getSharedPreferences("factory_test_app.preferences_name", MODE_PRIVATE).getInt(mSaveResult[i], 0);
		initialTestResult() ; 

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired and
		// keeps it bright while held.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "FactoryTestApp");
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("FactoryTestApp");

		// Not reference counted, so the single release in the back-key path or onDestroy frees it
		// even if acquire ran more than once.
		wakeLock.setReferenceCounted(false);

		mKeyguardLock.disableKeyguard();

		if (!wakeLock.isHeld()) {
			Log.e("FactoryTestApp", "WakeLock acquire");
			wakeLock.acquire();
		}

		// Zeroing both pairs makes the next back press a first press, since BackKeyCheck requires
		// mPrevTime != 0.
		mPrevKey = 0;
		mPrevTime = 0;
		mCurrKey = 0;
		mCurrTime = 0;
		
		// Asks a receiver outside this class to block the home key; the back-key path and
		// onDestroy broadcast the matching enable action.
		Intent intent = new Intent();
		intent.setAction("com.4dmech.disablehomekey");
		sendBroadcast(intent);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media broadcasts carry a file URI, so without this data scheme the filter would not
		// match them.
		intentFilter.addDataScheme("file");
		registerReceiver(mBroadcastReceiverforSDcard, intentFilter);

		/************  FOR Earphone ****************/
        IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once and a headset already plugged in passes immediately.
        registerReceiver(mReceiver, mIntentFilter);
		/*******************************************/

		Log.i("FactoryTestApp", "=========== initialTestResult ===================");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only the last tapped row view survives a configuration change; testResult is rebuilt
		// from preferences in onCreate.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mView", mView);
		return map;
	}

	////////////////////////////////////////////////////////////
	// set value of test application by running test result
	////////////////////////////////////////////////////////////
	private void initialTestResult(){
		 // Import runs only when the property is exactly TRUE; it is then set to FALSE so later
		 // launches keep the preference values.
		 String test_result = SystemProperties.get("ril.cdma.factory_receive");
		 Log.i("FactoryTestApp","initialTestResult factory_test_result="+factory_test_result);
        /**************************************************************
         * When ril.cdma.factory_receive is TRUE, each "T<number>" entry of
         * ril.cdma.factoryprocessresult is followed by a two-character code:
         * "80" - pass, "78" - not tested, anything else or missing - fail
         ***************************************************************/
		 if(test_result.equals("TRUE")){  
			 factory_test_result = SystemProperties.get("ril.cdma.factoryprocessresult"); 
			 for(int i=0; i< mSaveResult.length ; i++){
		        	// For code "21" the tag is "T21" and its two result characters start three
		        	// places after the tag. Example: in "T2180T2278", T21 is at 0 and
		        	// startsWith("80", 3) holds, so row 0 passes; T22 is at 5 and "78" sits at 8,
		        	// so row 1 is untested. indexOf takes the first match only.
		        	String mIndex ="T"+mSaveResult[i];
		        	test_index = factory_test_result.indexOf(mIndex);
            
					if((test_index != -1)&&factory_test_result.startsWith("80", test_index+3)){
						testResult[i] = 1 ;
						setProperty(mSaveResult[i],1);
					}else if ((test_index != -1)&&factory_test_result.startsWith("78", test_index+3)){
						testResult[i] = 0 ;
						setProperty(mSaveResult[i],0);
					}else {
                        // A missing tag or any other code counts as a fail.
                        setProperty(mSaveResult[i],2);
						testResult[i] = 2 ;
					}
        	 }//end for
			 
			// reset initialtestresult
 		   setProperty("receive",0);
 		   SystemProperties.set("ril.cdma.factory_receive", "FALSE");
		   Log.i("FactoryTestApp"," ========= initialTestResult factory_test_result end ==============");
		 }
	}
	
	// saves a test result to shared preferences
	private void setProperty(String key, int value) {
		Log.e("FactoryTestApp", "setProperty(" + key +"), "+ value + ") start");
	    SharedPreferences mInitTest = mContext.getSharedPreferences("factory_test_app.preferences_name", MODE_PRIVATE);
	    SharedPreferences.Editor editor = mInitTest.edit();
	    editor.putInt(key, value);
	    // commit writes synchronously; a later call with the same key overwrites the value.
	    editor.commit();
	}	 

	
	
	@Override
	protected void onResume() {
		Log.e("FactoryTestApp", "onResume()");
		super.onResume();

		// The background turns to factorytestcomplete only when all eleven entries are 1; nothing
		// in this class sets it back.
		int i = 0;
		boolean Pass_FTA = true;

		for (i = 0; i < testResult.length; i++) {
			if (testResult[i] != 1) {
				Pass_FTA = false;
				break;
			}
		}

		if (Pass_FTA)
			mFactoryTestAppListView.setBackgroundColor(getResources().getColor(R.color.factorytestcomplete));

		// Sets the music stream to its maximum each time the list returns to the front.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

		// Redraws the rows so colours set while a child test ran show up.
		mFTA.notifyDataSetChanged();
		turnOffAutobrightness();
	}


	@Override
	protected void onPause() {
		super.onPause();
		Log.e("FactoryTestApp", "onPause()");

		// Stops the speaker clip when the list leaves the foreground; the player itself is
		// released only on the next speaker tap or in onDestroy.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		}
		
		// Requests a result read with type "0" and index "27"; the same request follows every
		// sendTestResultToRil.
		sendGetTestResultToRil("0", "27");
	}

	/*****************keycode process*****************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.e("FactoryTestApp", "onKeyDown");

		boolean isSuper = false;

		// Every key updates mCurrKey and mCurrTime, but only the back key reaches BackKeyCheck, so
		// other keys pressed between two backs do not break the pair.
		mCurrKey = keyCode;
		mCurrTime = event.getEventTime();
		// Returning true consumes the key, so end-call, call, menu, centre, search and volume keys
		// do nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_ENDCALL){
			isSuper =true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			isSuper =true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			isSuper =true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			isSuper =true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			// A held key sends repeats and a long press; both are excluded so only two separate
			// short presses close the screen.
			if (BackKeyCheck() && event.getRepeatCount() <= 0
					&& !event.isLongPress()) {
				Log.e("KEYCODE", "This is back_key");

				// Undoes the setup from onCreate before finish(): screen wake lock, keyguard,
				// Bluetooth and home-key state.
				if (wakeLock.isHeld()) {
					Log.e("FactoryTestApp", "WakeLock release");
					wakeLock.release();
				}
				mKeyguardLock.reenableKeyguard();

				if(btAdapter != null) {
					btAdapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
					btAdapter.disable();
				}
				
				Intent intent = new Intent();
	            intent.setAction("com.4dmech.enablehomekey");
	            mContext.sendBroadcast(intent);
	            
	            Intent intent_after_keypad = new Intent();
	            intent_after_keypad.setAction("com.4dmech.enablehomekey.afterkeypadtest");
	            mContext.sendBroadcast(intent_after_keypad);
	            
				finish();
			}
			// The back key is consumed whether or not it finished the activity, so a single press
			// never leaves.
			isSuper =true;

		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {

			isSuper =true;

		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			isSuper =true;
		} else if (keyCode == 114) { // earphone key
			// Passes the earphone key row (position 3) at once; there is no fail path for this row
			// here.
			testResult[3] = 1;
			setProperty("33",1);
			sendTestResultToRil("33","P");
			mFTA.notifyDataSetChanged();
			isSuper =true;
		} else {
			isSuper = super.onKeyDown(keyCode, event);
		}

		return isSuper;
	}

	/**
	 * Returns true when the previous back press was more than 100 and less than 500 ms before this
	 * one; otherwise remembers this press as the previous one. Example: presses at 1000 and 1300
	 * ms differ by 300, so true; presses at 1000 and 1700 differ by 700, so false, and 1700
	 * becomes the new previous press. On true nothing is updated, as the activity then finishes.
	 */
	public boolean BackKeyCheck() {

		if (mPrevKey == KeyEvent.KEYCODE_BACK && mPrevTime != 0
				&& mCurrTime - mPrevTime > 100 && mCurrTime - mPrevTime < 500)
			return true;
		else {
			mPrevKey = mCurrKey;
			mPrevTime = mCurrTime;
			return false;
		}
	}
	/*********************************************************************/

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the two registerReceiver calls in onCreate; unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(mBroadcastReceiverforSDcard);
		unregisterReceiver(mReceiver);
		Intent intent = new Intent();
		intent.setAction("com.4dmech.enablehomekey");
		mContext.sendBroadcast(intent);
		
		// Releases the wake lock if a back press has not already; the player is released whenever
		// one was created.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (mMediaPlayer != null) mMediaPlayer.release();
	}

	/**
	 * Broadcasts one result as FUNCTION (a row code such as "23") and RESULT ("P" or "F"), then
	 * always requests a read-back through sendGetTestResultToRil. Nothing here waits for or checks
	 * a reply.
	 */
	public void sendTestResultToRil(String function, String result) {

		Intent sendintent = new Intent("com.android.samsungtest.SendResultToRil");
		sendintent.putExtra("FUNCTION", function);
		sendintent.putExtra("RESULT", result);
		sendBroadcast(sendintent);
		
		sendGetTestResultToRil("0" , "27"); 
	}

	/**
	 * Broadcasts READ_TYPE and INDEX as given; every call in this class passes "0" and "27".
	 */
	public void sendGetTestResultToRil(String reading_type, String index) {

		Intent sendgetintent = new Intent("com.android.samsungtest.SendGetResultToRil");
		sendgetintent.putExtra("READ_TYPE", reading_type);
		sendgetintent.putExtra("INDEX", index);
		sendBroadcast(sendgetintent);
	}


	/*******************************  FOR EARPHONE TEST  *******************************************************/
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public synchronized void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Only a plug event with state 1 counts; an unplug leaves the result as it is, so this
			// row can pass here but never fail.
			if(action.equals(Intent.ACTION_HEADSET_PLUG)) {
				boolean mHPWired = intent.getIntExtra("state", 0) == 1;
				if (mHPWired){
					testResult[2] = 1;
					setProperty("32",1);
					sendTestResultToRil("32","P");
					mFTA.notifyDataSetChanged();
				}
			}
		}
	};

	/*******************************  FOR SD CARD TEST  *******************************************************/
	private BroadcastReceiver mBroadcastReceiverforSDcard = new BroadcastReceiver() {
		public synchronized void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.e("FactoryTestApp", "mBroadcastReceiverforSDcard()");

			// Both actions run the same check, which reads the storage state itself rather than
			// the intent's path.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action
					.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
					checkSdCardMounted();
			}
		}
	};

	/**
	 * Reads the primary external storage state. Mounted gives a pass even over an earlier fail;
	 * anything else shows a toast and records a fail only while the row is untested, so a pass is
	 * never turned into a fail. Called from the SD row tap and from the media receiver.
	 */
	public void checkSdCardMounted() {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.e("FactoryTestApp", "sdcard MEDIA_MOUNTED");

			testResult[8] = 1;
			Log.e("FactoryTestApp", "[[[SDCARD TEST]]]=PASS");

			// mSDCardView is set only while a view shows row 8. Otherwise getView draws the
			// colour when the row comes on screen.
			if (mSDCardView != null) {
			TextView tv = (TextView)mSDCardView.findViewById(R.id.text1);
			tv.setTextColor(textColor[testResult[8]]);
			}
			setProperty("19",1);
			sendTestResultToRil("19","P");

		}else {
			Log.e("FactoryTestApp", "sdcard else");
			Toast.makeText(getApplicationContext(), "No Card Memory. Insert Card", Toast.LENGTH_SHORT).show();

			if(testResult[8] == 0){
				testResult[8] = 2;
				Log.e("FactoryTestApp", "[[SDCARD TEST]]]=FAIL");
				if (mSDCardView != null) {
				TextView tv = (TextView)mSDCardView.findViewById(R.id.text1);
				tv.setTextColor(textColor[testResult[8]]);
				}
				setProperty("19",2);
				sendTestResultToRil("19","F");
			}

		}
	}
	/************************************************************************/

	private int mLoopBackTestResult = 0;

	// Event Function
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		int i = 0;
		boolean Pass_FTA = true;

		// Any row except BT first turns Bluetooth off if it is on. That goes through
		// bluetoothTestStart, whose delayed check can record the BT row as passed again.
		if(position !=  4) switchOfBtifOn();

		if (position == 0) {	// Simple Function Test
			Log.d("FactoryTestApp", "position=Simple Test");
			// Kept for onActivityResult, which recolours this row's views when the child test
			// returns.
			mView = v;
			
					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying())
							mMediaPlayer.stop();
					}
			// Request code 100 routes the answer to the Simple Test case in onActivityResult; each
			// child test has its own code (101, 103, 106, 107, 108).
			Intent intent = new Intent(getApplicationContext(), SimpleFunctionTest.class);
			intent.putExtra("SIMPLE_FUNCTION_TEST_START","SIMPLE_FUNCTION_TEST_START");
			startActivityForResult(intent, 100);

				} else if (position == 1) {	// Packet Loopback
			Log.d("FactoryTestApp", "position=Call/Ear/Ear Key");
			mView = v;

					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying())
							mMediaPlayer.stop();
					}

			Intent intent = new Intent("android.intent.action.MAIN");
			intent.setClass(getApplicationContext(), LoopbackTest.class);
			intent.putExtra("LOOPBACK_TEST_START","LOOPBACK_TEST_START");
			startActivityForResult(intent,101);

		} else if (position == 2) {	// earphone
			Log.d("FactoryTestApp", "position=/Ear/Ear Key");
			mView = v;

					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying())
							mMediaPlayer.stop();
					}

				// Tapping only prompts; the row passes through mReceiver when a headset is plugged
				// in, and the key row through onKeyDown.
				if (!audioManager.isWiredHeadsetOn()) {
					Toast.makeText(getApplicationContext(),
							"Insert earphone", Toast.LENGTH_SHORT).show();
				}
		} else if (position == 3) {	// earphone key
			Log.d("FactoryTestApp", "position=Ear Key");
			mView = v;

					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying())
							mMediaPlayer.stop();
					}

				if (!audioManager.isWiredHeadsetOn()) {
					Toast.makeText(getApplicationContext(),
							"Insert earphone", Toast.LENGTH_SHORT).show();
				}
		} else if (position == 4) {	//BT
			Log.d("FactoryTestApp", "position=Bt");

			mView = v;

					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying())
							mMediaPlayer.stop();
					}
					
			// Initialize 
	        btAdapter = BluetoothAdapter.getDefaultAdapter();
	    
	        result_bt_1 = 0x00;
			if(btAdapter.getState() == BluetoothAdapter.STATE_OFF) { //10
				result_bt_1 = BluetoothAdapter.STATE_OFF;
			}
			else if (btAdapter.getState() == BluetoothAdapter.STATE_ON) { //12
				result_bt_1  = BluetoothAdapter.STATE_ON;
			}

	        Log.d("FactoryTestApp","result_bt_1 = " + result_bt_1);

	     	bluetoothTestStart();
		
		} else if (position == 5) {	// left speaker test
			Log.d("FactoryTestApp", "position=(L)Speaker");
			mView = v;
			// With mSPK at 1, a tap while the clip plays just stops it and returns; the next tap
			// starts a fresh player.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()){
					mMediaPlayer.stop();
					if (mSPK == 1)
						return;
				}
			}
						// A new player is created on every tap that gets past the check above; the
						// previous one is released.
						mSPK = 1;
						if (mMediaPlayer != null) mMediaPlayer.release();
						mMediaPlayer = MediaPlayer.create(mContext, R.raw.m_left);

					// isPlaying right after start is the whole check: playing means pass,
					// otherwise a fail while the row is still untested.
					if(!mMediaPlayer.isPlaying()) {
						mMediaPlayer.start();
						}

					if(mMediaPlayer.isPlaying()) {
					testResult[5] = 1;

					// v is the tapped row, so its colour changes at once without a list redraw.
					TextView tv = (TextView)v.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[5]]);
					setProperty("25",1);
					sendTestResultToRil("25","P");

					} else if(testResult[5] == 0){
						testResult[5] = 2;

						TextView tv = (TextView)v.findViewById(R.id.text1);
						tv.setTextColor(textColor[testResult[5]]);
						setProperty("25",2);
						sendTestResultToRil("25","F");
					}

			for (i = 0; i < testResult.length; i++) {
				if (testResult[i] != 1) {
					Pass_FTA = false;
					break;
				}
			}

			if (Pass_FTA)
				mFactoryTestAppListView.setBackgroundColor(getResources().getColor(R.color.factorytestcomplete));

		} else if (position == 6) { //TSP Test
			Log.d("FactoryTestApp", "position=Tsp");
			mView = v;
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
			}

			Intent intent1 = new Intent(getApplicationContext(), TouchTest.class);
			intent1.putExtra("TSP_TEST_START","TSP_TEST_START");
			startActivityForResult(intent1, 103);

		} else if (position == 7) { 
			Log.d("FactoryTestApp", "position=Tsp");
			mView = v;
			
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
			}

			Intent intent_usbtest = new Intent(this, UsbTest.class);
			startActivityForResult(intent_usbtest, 108);

		} else if (position == 8) { 
			Log.d("FactoryTestApp", "position=Tsp");
			mView = v;
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();
			}

			// Runs the same check the media receiver uses.
			checkSdCardMounted();

		} else if (position == 9) { 
			Log.d("FactoryTestApp", "position=Magnetic Sensor");
			mView = v;

					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying())
							mMediaPlayer.stop();
					}

					Intent intent1 = new Intent("android.intent.action.MAIN");
					intent1.setClass(getApplicationContext(), MagneticSensorTest.class);
					intent1.putExtra("MAGNETIC_TEST_START", "MAGNETIC_TEST_START");
					startActivityForResult(intent1,107);


		} else if (position == 10) { 
			Log.d("FactoryTestApp", "position=2nd RSSI Debug");
			mView = v;

				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying())
						mMediaPlayer.stop();
				}

				Intent intent1 = new Intent("android.intent.action.MAIN");
				intent1.setClass(getApplicationContext(), SecondaryTest.class);
				intent1.putExtra("SECONDARY_TEST_START", "SECONDARY_TEST_START");
				startActivityForResult(intent1,106);
		}
	}

	/**
	 * requestCode names the child test and resultCode its outcome. Each single-row test has one
	 * pass code (200, 203, 206, 207, 208); any other code, including a cancelled child's, records
	 * a fail only while the row is still 0, so a later fail never hides an earlier pass. Colours
	 * go to mView, the row tapped last.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("FactoryTestApp", "[[[onActivityResult]]]=START");
		Log.e("FactoryTestApp", "[[[onActivityResult]]]requestCode = " + requestCode);
		Log.e("FactoryTestApp", "[[[onActivityResult]]]resultCode = " + resultCode);
		Log.e("FactoryTestApp", "[[[onActivityResult]]]Intent = " + data);

		int i = 0;
		boolean Pass_FTA = true;

		switch(requestCode) {
			case 100 : //Simple Test
				if (resultCode == 200) {
					testResult[0] = 1;
					Log.e("FactoryTestApp", "[[[SIMPLEFUNCTIONTEST]]]=PASS");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[0]]);
					setProperty("21",1);
					sendTestResultToRil("21","P");
				} else {
					if(testResult[0] == 0){
					testResult[0] = 2;
					Log.e("FactoryTestApp", "[[[SIMPLEFUNCTIONTEST]]]=FAIL");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[0]]);
					setProperty("21",2);
					sendTestResultToRil("21","F");
				}
				}
				break;

			case 101 : //RF Loopback Test
	        	// 210 to 212 start LoudSpkLoopbackTest and 213 to 215 relaunch LoopbackTest, both
	        	// passing the code on under request 101, so the next stage answers into this case
	        	// again. The 213 to 215 branch first records the loopback row as passed in memory
	        	// and to the RIL.
	        	if (resultCode == 210 || resultCode == 211 || resultCode == 212) {
	         		   mLoopBackTestResult = resultCode;
	        	  	   loudSpkLoopbackTest(mLoopBackTestResult);
	         		   
	             } else if (resultCode == 213 || resultCode == 214 || resultCode == 215){
	            	testResult[1] = 1;
					sendTestResultToRil("22", "P");
	         		   mLoopBackTestResult = resultCode;
	         	       loopbackTest(mLoopBackTestResult);
	             }  else if (resultCode == 44){
	             	testResult[1] = 2;
					sendTestResultToRil("22", "F");
					setProperty("22",2);
	             }  else if (resultCode == 201){
	             	testResult[1] = 2;
	            	setProperty("22",2);
					sendTestResultToRil("22", "F");
	        	    }  else if (resultCode == 206){
	             	testResult[1] = 2;
	            	setProperty("22",2);
					sendTestResultToRil("22", "F");
					testResult[2] = 1;
					setProperty("32", 1);
					sendTestResultToRil("32", "P");
	             }  else if (resultCode == 207){
	             	testResult[1] = 1;
	             	setProperty("22",1);
					sendTestResultToRil("22", "P");
					testResult[2] = 1;
					setProperty("32", 1);
					sendTestResultToRil("32", "P");
					testResult[3] = 1;
					setProperty("33", 1);
					sendTestResultToRil("33", "P");
	             }  else if (resultCode == 217){
	             	if(testResult[1] == 0){
	             	testResult[1] = 2;
					setProperty("22",2);
					sendTestResultToRil("22", "F");
	             	}
					testResult[2] = 1;
					setProperty("32", 1);
					sendTestResultToRil("32", "P");
	          }  else if (resultCode == 208){
	          	if(testResult[1] == 0){
	          	testResult[1] = 2;
				setProperty("22",2);
				sendTestResultToRil("22", "F");
				}
				testResult[2] = 1;
				setProperty("32", 1);
				sendTestResultToRil("32", "P");
				testResult[3] = 1;
				setProperty("33", 1);
				sendTestResultToRil("33", "P");
	        	 }
	        	
	        ((TextView)mView.findViewById(R.id.text1)).setTextColor(textColor[testResult[1]]);

	        ((TextView)mView.findViewById(R.id.text2)).setTextColor(textColor[testResult[2]]);

	        ((TextView)mView.findViewById(R.id.text3)).setTextColor(textColor[testResult[3]]);

			break;

			case 103:	//TSPTEST
				
				// 203 is the only pass; any other code fails the row only while it is untested.
				if(resultCode == 203){

					testResult[6] = 1;
					Log.e("FactoryTestApp", "[[[TSPTEST]]]=PASS");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[6]]);
					setProperty("34",1);
					sendTestResultToRil("34", "P");

				} else if(testResult[6] == 0) {
					testResult[6] = 2;
					Log.e("FactoryTestApp", "[[[TSPTEST]]]=FAIL");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[6]]);
					setProperty("34",2);
					sendTestResultToRil("34","F");
				}

				break ;

		 case 106://SECONDARY TEST RSSI 
 				Log.e("FactoryTestApp", "[[[SECONDARY_REQUEST   result Code]]]= "+resultCode);
				if ( resultCode == 206) {

					testResult[10] = 1;
					Log.e("FactoryTestApp", "[[[SECONDARY_REQUEST]]]=PASS");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[10]]);
					setProperty("20",1);
					sendTestResultToRil("20","P");

				} else {
					if(testResult[10] == 0){
					testResult[10] = 2;
					Log.e("FactoryTestApp", "[[[SECONDARY_REQUEST]]]=FAIL");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[10]]);
					setProperty("20",2);
					sendTestResultToRil("20","F");
				}
				}
				break ;

		 case 107://MAGNETIC TEST
 				Log.e("FactoryTestApp", "[[[MAGNETIC_REQUEST   result Code]]]= "+resultCode);
				if ( resultCode == 207) {

					testResult[9] = 1;
					Log.e("FactoryTestApp", "[[[MAGNETIC_REQUEST]]]=PASS");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[9]]);
					setProperty("38",1);
					sendTestResultToRil("38","P");

				} else {
					if(testResult[9] == 0){
						testResult[9] = 2;
					Log.e("FactoryTestApp", "[[[MAGNETIC_REQUEST]]]=FAIL");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
						tv.setTextColor(textColor[testResult[9]]);
						setProperty("38",2);
						sendTestResultToRil("38","F");
				}
				}
				break ;	

		 case 108: //USB Test
				if ( resultCode == 208) {

					testResult[7] = 1;
					Log.e("FactoryTestApp", "[[[USBTEST]]]=PASS");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[7]]);
					setProperty("39",1);
					sendTestResultToRil("39","P");

				} else {
					if(testResult[7] == 0){
						testResult[7] = 2;
					Log.e("FactoryTestApp", "[[[USBTEST]]]=FAIL");
					TextView tv = (TextView)mView.findViewById(R.id.text1);
						tv.setTextColor(textColor[testResult[7]]);
						setProperty("39",2);
						sendTestResultToRil("39","F");
				}
				}
				break ;	

		}

		
		// Checked after every result, so the last passing test turns the background.
		for(i=0; i<testResult.length; i++) {
			if(testResult[i] != 1) {
				Pass_FTA = false;
				break;
			}
		}

		if(Pass_FTA) mFactoryTestAppListView.setBackgroundColor(getResources().getColor(R.color.factorytestcomplete));
	}

	/**
	 * Starts LoopbackTest again with the previous stage's result code in LOOPBACK_TEST_RESULT.
	 * Request 101 sends the answer back into the same case, so the stages repeat until a code
	 * outside 210 to 215 returns.
	 */
	public void loopbackTest(int loopbackTest_result) {
		Log.e("FactoryTestApp", "loopbackTest() - mLoopBackTestResult=" + loopbackTest_result);

		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setClass(getApplicationContext(), LoopbackTest.class);
		intent.putExtra("LOOPBACK_TEST_START", "LOOPBACK_TEST_START");
		intent.putExtra("LOOPBACK_TEST_RESULT", loopbackTest_result);
		startActivityForResult(intent, 101);
	}

	/**
	 * Same as loopbackTest but starts LoudSpkLoopbackTest; both use request 101, so
	 * onActivityResult tells the stages apart only by resultCode.
	 */
	public void loudSpkLoopbackTest(int loopbackTest_result) {
		Log.e("FactoryTestApp", "loudSpkLoopbackTest() - mLoopBackTestResult=" + loopbackTest_result);

		Intent intent = new Intent(getApplicationContext(), LoudSpkLoopbackTest.class);
		intent.putExtra("LOOPBACK_TEST_START", "LOOPBACK_TEST_START");
		intent.putExtra("LOOPBACK_TEST_RESULT", loopbackTest_result);
		startActivityForResult(intent, 101);
	}

	/**
	 * Set while a Bluetooth toggle is pending so a second BT tap starts no new toggle; the off
	 * branch clears it at once, the on branch only when its delayed check runs.
	 */
	private boolean  bBtTestSTart = false;
	
	/**
	 * Toggles Bluetooth and passes the BT row when the adapter reaches the opposite state in time:
	 * on goes off and is checked after 4 s, off goes on and is checked after 7 s. A failed check
	 * records a fail only while the row is untested. A null adapter throws RuntimeException.
	 */
	public void bluetoothTestStart() {
		// Initialize 
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		if (bBtTestSTart == false) {
			bBtTestSTart = true;
			
			// Check whether Bluetooth is available
			if (btAdapter == null) 
	            throw new RuntimeException("Platform does not support Bluetooth");
			
			// Check whether bluetooth is enabled
			if(btAdapter.isEnabled()) {
				Toast.makeText(getApplicationContext(), "Bluetooth is already on. Now turning off...", Toast.LENGTH_SHORT).show(); 
				Log.i("BT's visibility off", "BT's visibility is changed off");

				// Drops the scan mode to connectable before disabling, undoing the discoverable
				// mode the on branch sets.
				btAdapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
				btAdapter.disable(); // BT Disable
				bBtTestSTart = false;

				mHandlerBTOff.postDelayed(new Runnable(){
					public void run(){
						if(btAdapter.getState() == BluetoothAdapter.STATE_OFF){
							testResult[4] = 1;
							Log.e("FactoryTestApp", "[[[BT_TEST]]]=PASS");
							if (mBTView != null) {
							TextView tv = (TextView)mBTView.findViewById(R.id.text1);
							tv.setTextColor(textColor[testResult[4]]);
							}
							setProperty("23",1);
							sendTestResultToRil("23", "P");
						} else {
							if(testResult[4] == 0){
							testResult[4] = 2;
								Log.e("FactoryTestApp", "[[[BT_TEST]]]=FAIL");
								if (mBTView != null) {
								TextView tv  = (TextView)mBTView.findViewById(R.id.text1);
								tv.setTextColor(textColor[testResult[4]]);
								}
								setProperty("23",2);
								sendTestResultToRil("23","F");
						}
					}
					}
				},AFTER_BT_OFF_DURATION);
				Log.i("BT Start" , "So, BT is disabled");
				// Stores the current time as discoverable_end_timestamp in this app's
				// bluetooth_settings preferences.
				SharedPreferences prefsEditor = getSharedPreferences("bluetooth_settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsSave = prefsEditor.edit();
				prefsSave.putLong("discoverable_end_timestamp", System.currentTimeMillis());
				prefsSave.commit();
				
				Log.i("Set BT Timer" , "BT discoverable time off");

			} else {
				Log.i("BT Start" , "So, BT is enabled"); 
				Toast.makeText(getApplicationContext(), "Turining on the bluetooth!! Please wait...", Toast.LENGTH_LONG).show();
				btAdapter.enable(); // BT Enable 

				mHandlerBTOn.postDelayed(new Runnable(){
					public void run() {
						bBtTestSTart = false;
						if(btAdapter.getState() == BluetoothAdapter.STATE_ON){
							testResult[4] = 1;
							Log.e("FactoryTestApp", "[[[BT_TEST]]]=PASS");
							if (mBTView != null) {
							TextView tv = (TextView)mBTView.findViewById(R.id.text1);
							tv.setTextColor(textColor[testResult[4]]);
							}
							setProperty("23",1);
							sendTestResultToRil("23", "P");

							Log.e("FactoryTestApp", "SCAN_MODE_CONNECTABLE_DISCOVERABLE"); //SCAN Enable
							// After a pass the adapter is made discoverable with a 3600-second
							// timeout.
							btAdapter.setDiscoverableTimeout(java.time.Duration.ofSeconds(3600)); // limited time
							btAdapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE); //SCAN Enable 
						}	else {
							if(testResult[4] == 0){
							testResult[4] = 2;
								Log.e("FactoryTestApp", "[[[BT_TEST]]]=FAIL");
								if (mBTView != null) {
								TextView tv  = (TextView)mBTView.findViewById(R.id.text1);
								tv.setTextColor(textColor[testResult[4]]);
								}
								setProperty("23",2);
								sendTestResultToRil("23","F");
							}
						}
					}
				}, AFTER_BT_ON_DURATION);
			}

			// Runs at once, before the delayed check, so it sees the BT result from before this
			// toggle.
			int i=0;
			boolean Pass_FTA = true;
			for(i=0; i<testResult.length; i++) {
				if(testResult[i] != 1) {
					Pass_FTA = false;
					break;
				}
			}
			if(Pass_FTA) mFactoryTestAppListView.setBackgroundColor(getResources().getColor(R.color.factorytestcomplete));
			
		} else {
			Log.i("Set BT Timer" , "BT Test processing");
		}
	}
	
	/**
	* Turn off Autobrightness
	*/
	private void turnOffAutobrightness() {
		// Switches brightness to manual in system settings, which needs the WRITE_SETTINGS
		// permission, then writes a mode to a light-sensor sysfs node.
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

		FileOutputStream fos = null;
		int sensor_mode = 0;
		byte[] buffer = new byte[2];

		try {
			fos = new FileOutputStream(new File("/sys/class/lightsensor/switch_cmd/lightsensor_file_cmd"));

			sensor_mode = '0'; // auto brightness off

			// buffer holds the character '0' followed by a zero byte, and both bytes are written.
			buffer[0] = (byte) sensor_mode;
			fos.write(buffer);
		} catch (FileNotFoundException e) {
			// A missing node or a write error is only logged; the settings change above stays in
			// effect.
			Log.e("IntensityTest", e.toString());
		} catch (IOException e) {
			Log.e("IntensityTest", e.toString());
		} finally {
			// Close errors are swallowed so cleanup cannot throw out of onResume.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Turns Bluetooth off when it is on by running bluetoothTestStart's off branch. The guard flag
	 * is cleared first so this runs even while an earlier BT check is pending. Does nothing when
	 * Bluetooth is off or no adapter exists.
	 */
	private void switchOfBtifOn(){
		if(btAdapter == null) {
			btAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if(btAdapter != null) {
			if(btAdapter.isEnabled()) {
				bBtTestSTart =false;
				bluetoothTestStart();
			}
		}
	}
	
    /**
     * Caches one row's six child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView testNumber;
        TextView testName;
        TextView space1;
        TextView testName2;
        TextView space2;
        TextView testName3;
    }

    /**
     * Serves the eleven rows from items, drawing each label in the colour of its testResult entry;
     * notifyDataSetChanged redraws them after results change.
     */
    private class FactoryTestAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        FactoryTestAdapter() {
            mInflater = LayoutInflater.from(FactoryTestApp.this);
        }

		
        public int getCount() {
            return items.length;
        }

        /**
         * The item is the position itself; onItemClick works from the position, not from this
         * object.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView gets a freshly inflated row and holder; a recycled one already
            // carries its holder in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.factorytest_text, null);

                // Creates a ViewHolder and stores references to the child
                // views we want to bind data to.
                holder = new ViewHolder();
                holder.testNumber = (TextView) convertView.findViewById(R.id.number);
                holder.testName = (TextView) convertView.findViewById(R.id.text1);
                holder.space1 = (TextView) convertView.findViewById(R.id.space1);
                holder.testName2 = (TextView) convertView.findViewById(R.id.text2);
                holder.space2 = (TextView) convertView.findViewById(R.id.space2);
                holder.testName3 = (TextView) convertView.findViewById(R.id.text3);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

			// Every branch sets the visibility of all four extra views. A recycled row must not
			// keep another row's layout, nor stay the BT or SD card row's view.
			if (convertView == mBTView) mBTView = null;
			if (convertView == mSDCardView) mSDCardView = null;
			if (position == 0) { //SIMPLEFUNCTIONTEST 
				Log.e("FactoryTestApp", "simple function test");

				holder.testNumber.setText("1.");
				holder.testName.setText(items[0]);
				// The colour comes from testResult, so a redraw alone shows every stored result.
				holder.testName.setTextColor(textColor[testResult[0]]);

				holder.space1.setVisibility(View.GONE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

			} else if (position == 1) { //RFTEST
				Log.e("FactoryTestApp", "loopback test");

				holder.testNumber.setText("2.");
				holder.testName.setText(items[1]);
				holder.testName.setTextColor(textColor[testResult[1]]);

				// Rows 1 to 3 show space1; text2 and text3 stay hidden in every row, though
				// onActivityResult still sets their colours.
				holder.space1.setVisibility(View.VISIBLE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

			} else if (position == 2) { //EAR
				Log.e("FactoryTestApp", "ear loopback test");

				holder.testNumber.setText("3.");
				holder.testName.setText(items[2]);
				holder.testName.setTextColor(textColor[testResult[2]]);

				holder.space1.setVisibility(View.VISIBLE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

			} else if (position == 3) {  //EAR KEY
				Log.e("FactoryTestApp", "ear key test");

				holder.testNumber.setText("4.");
				holder.testName.setText(items[3]);
				holder.testName.setTextColor(textColor[testResult[3]]);

				holder.space1.setVisibility(View.VISIBLE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

			} else if (position == 4) { //BT
				Log.e("FactoryTestApp", "bt test");

	        	// Captured here for the delayed BT checks. It is set only while this view shows
	        	// row 4; otherwise getView draws the colour when the row comes on screen.
	        	mBTView = convertView;
				holder.testNumber.setText("5.");
				holder.testName.setText(items[4]);
				holder.testName.setTextColor(textColor[testResult[4]]);

				holder.space1.setVisibility(View.GONE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

			} else if (position == 5) { //(L)Speaker
				Log.e("FactoryTestApp", "L_speaker");

				holder.testNumber.setText("6.");
				holder.testName.setText(items[5]);
				holder.testName.setTextColor(textColor[testResult[5]]);

				holder.space1.setVisibility(View.GONE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

			} else if (position == 6) { //TSP
				Log.e("FactoryTestApp", "tsp test");

				holder.testNumber.setText("7.");
				holder.testName.setText(items[6]);
				holder.testName.setTextColor(textColor[testResult[6]]);

				holder.space1.setVisibility(View.GONE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

			} else if (position == 7) { //USB
				Log.e("FactoryTestApp", "usb test");

				holder.testNumber.setText("8.");
				holder.testName.setText(items[7]);
				holder.testName.setTextColor(textColor[testResult[7]]);

				holder.space1.setVisibility(View.GONE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

			} else if (position == 8) { //SDCARD 
				Log.e("FactoryTestApp", "sdcard test");

		    	// Captured here for checkSdCardMounted. It is set only while this view shows row 8.
		    	mSDCardView = convertView;	
				holder.testNumber.setText("9.");
				holder.testName.setText(items[8]);
				holder.testName.setTextColor(textColor[testResult[8]]);

				holder.space1.setVisibility(View.GONE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

				// Drawing row 8 also runs the SD check: a mounted card passes once, with a toast,
				// while an unmounted card records nothing here.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if(testResult[8] != 1){
					Toast.makeText(getApplicationContext(), "SDCard Inserted", Toast.LENGTH_SHORT).show();
					Log.e("FactoryTestApp", "AutocheckSdCardMounted()");
					testResult[8] = 1;
					Log.e("FactoryTestApp", "[[[SDCARD TEST]]]=PASS");
					TextView tv = (TextView) mSDCardView.findViewById(R.id.text1);
					tv.setTextColor(textColor[testResult[8]]);
					setProperty("19", 1);
					sendTestResultToRil("19", "P");
					}
				}

			} else if (position == 9) { //MAGNETIC Sensor 
				Log.e("FactoryTestApp", "magnetic sensor");

				holder.testNumber.setText("10.");
				holder.testName.setText(items[9]);
				holder.testName.setTextColor(textColor[testResult[9]]);

				holder.space1.setVisibility(View.GONE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);

			} else if (position == 10) { //RSSI Test  
				Log.e("FactoryTestApp", "2nd rssi");

				holder.testNumber.setText("11.");
				holder.testName.setText(items[10]);
				Log.e("FactoryTestApp", "CSJ testResult[SECONDARY_INDEX] == "  + testResult[10]);
                holder.testName.setTextColor(textColor[testResult[10]]);
				
				holder.space1.setVisibility(View.GONE);
				holder.testName2.setVisibility(View.GONE);
				holder.space2.setVisibility(View.GONE);
				holder.testName3.setVisibility(View.GONE);
			}

            return convertView;
        }
    }
}
