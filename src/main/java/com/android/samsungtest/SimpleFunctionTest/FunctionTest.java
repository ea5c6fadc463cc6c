/*
 * Shows a grid of factory hardware-test buttons and turns each one blue once that test has passed,
 * either in-place or through a launched test activity. On create and on every resume it broadcasts
 * a request for stored results, reads the property string ril.cdma.factoryprocessresult, and
 * colours each button whose tag, such as "T22", is followed by '8' and '0'. Button clicks run
 * checks directly or start test activities with request codes, and onActivityResult maps their
 * result codes to local pass flags and result broadcasts. Two receivers mark the headset and SD
 * card tests on system broadcasts. A screen wake lock and a back-key timing history are shared
 * across the lifecycle and key callbacks.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.samsungtest.FactoryTest.R;
import com.android.samsungtest.camera.Camera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FunctionTest extends Activity
{
	/**
	 * Used as the log tag and also as the wake lock's tag in onCreate.
	 */
	private final String LOG_TAG = "FunctionTest";
	PowerManager pm;
	/**
	 * Reference-counted screen lock: acquired in onCreate and in each onResume, and released in
	 * each onPause and in onDestroy, so the count returns to zero when the activity is destroyed.
	 */
	PowerManager.WakeLock wl;
	
	/**
	 * Snapshot of the results property, reread in onResume. Each button searches it with indexOf
	 * for its own tag.
	 */
	String factory_test_result;
	private BluetoothAdapter btAdapter;
	private Button BbatteryAuthTest;
	private Button mBTRFButton;
	/**
	 * Static, so once set it keeps its value across instances of this activity in the same
	 * process. The simple-test click sets it true and nothing in this class sets it false.
	 */
	public static boolean sft_status = false;
	/**
	 * Records which loopback variant was started last: loopbackTest sets it false and
	 * loudSpkLoopbackTest sets it true.
	 */
	private boolean IS_PASS_LOOPBACK_SPK_MODE = false;
    private boolean IS_PASS_LOOPBACK_SPK_MODE_RCV = false;
    private boolean on = true;
    private boolean off = false;
    private final String SIMPLE_FUNCTION_TEST_STATUS = "START";
    /**
     * Delay in milliseconds before bluetoothTestStart enables the adapter. setOnDiscoverable then
     * waits a further BT_ON_AFTER_BT_DISCOVERABLE_TIME, so discoverability comes about 13 s after
     * the click.
     */
    private long AFTER_BT_OFF_BT_ON_DURATION = 3000;
    private final int BT_ON_AFTER_BT_DISCOVERABLE_TIME = 10000;
    /**
     * Both handlers are created on the thread that constructs the activity, so their delayed
     * runnables run there too and may touch views.
     */
    private Handler mHandlerBTOn = new Handler();
    private Handler mHandler = new Handler();
	/**
	 * Pass flags set only through changeLocalTestResult. onResume ORs them with the property
	 * check, so a pass reported by a sub-activity in this session turns the button blue even when
	 * the property string has no passing tag.
	 */
	public boolean localTestResultCall;
	public boolean localTestResultMp3;
	public boolean localTestResultTsp;
	public boolean localTestResultEarKey;
	public boolean localTestResultSimpletest;
	/**
	 * Read by batteryAuthTest through getIntFromFile. Any nonzero integer on the first line counts
	 * as a pass.
	 */
	private String str_auth_battery_locate = "sys/class/power_supply/battery/auth_battery";
    
	/**
	 * Key history for the double-press back check. onKeyDown stores the current key and time, and
	 * BackKeyCheck copies them into the previous pair when it does not approve a finish.
	 */
	private int mPrevKey, mCurrKey;
	private long mPrevTime, mCurrTime;
	int test_index;
    private Button mSecondaryButton;
	/**
	 * Headset plug receiver. A "state" extra of 1 turns the ear button blue and reports "32" as
	 * passed. Unplugging only logs and never reverts the colour.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		// Starts false on every broadcast, so anything other than a plug with state 1 takes the
		// logging branch.
		boolean mIsHeadsetPlugged = false;
		String action = intent.getAction();
		Log.e(LOG_TAG, "[Functiontest] onReceiveIntent " + action);
		if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
			if (intent.getIntExtra("state",0) == 1) {
				mIsHeadsetPlugged = true;
            	} else {
					mIsHeadsetPlugged = false;
				}
			}
        	if (mIsHeadsetPlugged == true) {
			Button ear = (Button)findViewById(R.id.ear);
			ear.setTextColor(getResources().getColor(R.color.blue));
			sendTestResultToRil("32", "P");
			Log.e(LOG_TAG, "!! Headset Connected in FTA");
        	} else { 
				Log.e(LOG_TAG, "!! Headset Disconnected in FTA");
        	}
		}
	};

	/**
	 * Any media-scanner-finished broadcast matching the file-scheme filter counts as an SD card
	 * pass and reports "24".
	 */
	private BroadcastReceiver mBroadcastReceiverforSDcard = new BroadcastReceiver(){
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e(LOG_TAG, "[Functiontest] onReceiveIntent2 " + action);
		if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			Button sd_card = (Button)findViewById(R.id.sd_card);
			sd_card.setTextColor(getResources().getColor(R.color.blue));
			sendTestResultToRil("24", "P");
			Log.e(LOG_TAG, "!! Check Intent When the media scanner has finished scanning a directory");
        	}
		}
	};
	
	/**
	 * Default ringtone used by the speaker test. It is stopped on every key press and on touch
	 * events reaching the activity.
	 */
	private static Ringtone mRingtone;
	private AudioManager audioManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.functiontest);
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the lock is held.
		wl = pm.newWakeLock (PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
		wl.acquire();
		
		// Opens SecondaryTest with a plain startActivity, so no result comes back to
		// onActivityResult.
		mSecondaryButton =  (Button) findViewById(R.id.secondary_test_button);
	    mSecondaryButton.setOnClickListener(mSecondaryButtonHandler);
		
		mPrevKey = 0;
		mPrevTime = 0;
		mCurrKey = 0;
		mCurrTime = 0;

		// The request is a broadcast and returns at once. The property read on the next line does
		// not wait for any reply to it.
		sendGetTestResultToRil("0", "27");
		// SystemProperties.get returns an empty string for an unset key, so every indexOf below
		// gives -1 and no button is coloured from the property.
		factory_test_result = SystemProperties.get("ril.cdma.factoryprocessresult");
		localTestResultMp3 = false;
		localTestResultCall = false;
		localTestResultTsp = false;
		localTestResultEarKey = false;
		localTestResultSimpletest = false;

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Ringtone for the default ringtone URI. The speaker button later switches it to the music
		// stream before playing.
		mRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

		// ear key
		IntentFilter iFilter = new IntentFilter();
            	// Both receivers registered here are unregistered in onDestroy, so they stay
            	// active while the activity is paused.
            	iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            	this.registerReceiver(mBroadcastReceiver, iFilter);

		// sdcard test
		IntentFilter iFilter2 = new IntentFilter();
		iFilter2.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// ACTION_MEDIA_SCANNER_FINISHED carries a file URI, and a filter without a matching data
		// scheme would not match it.
		iFilter2.addDataScheme("file");
		this.registerReceiver(mBroadcastReceiverforSDcard, iFilter2);

		Button simple_test = (Button)findViewById(R.id.simple_test_button);
		// test_index is a shared scratch field reused for every tag lookup in onCreate and
		// onResume.
		test_index = factory_test_result.indexOf("T21");
		if (test_index != -1) {
			// The pass mark sits three and four characters after the start of the tag, and "80"
			// there means passed ("T2180"). For a tag found at index 10, indexes 13 and 14 are
			// read. No length check is made, so a tag fewer than five characters from the end makes
			// charAt throw.
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				simple_test.setTextColor(getResources().getColor(R.color.blue));
			}
		}
		simple_test.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The static flag is set before the launch. The result arrives under request code
				// 13, and result 200 marks the simple test.
				sft_status = true;
				simpleFunctionTestStart(sft_status);
			}
		});
		
		Button call = (Button)findViewById(R.id.call);
		test_index = factory_test_result.indexOf("T22");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				call.setTextColor(getResources().getColor(R.color.blue));
			}
		}
		call.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				loopbackTest();
			}
		});

		mBTRFButton = (Button)findViewById(R.id.bt_rf_button);
		test_index = factory_test_result.indexOf("T23");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				mBTRFButton.setTextColor(getResources().getColor(R.color.blue));
			}
		}
		mBTRFButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				bluetoothTestStart();
			}
		});

		Button sd_card = (Button)findViewById(R.id.sd_card);
		test_index = factory_test_result.indexOf("T24");
		// When no passing T24 tag is found, the current storage state decides instead. A mounted
		// card turns the button blue and reports "24" at once.
		if (test_index != -1 && factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
			sd_card.setTextColor(getResources().getColor(R.color.blue));
		} else {
			checkSdCardMounted();
		}
		sd_card.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				sdcardTest();
			}
		});

		Button spk = (Button)findViewById(R.id.skptest);
		test_index = factory_test_result.indexOf("T25");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				spk.setTextColor(getResources().getColor(R.color.blue));
			}
		}
		spk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log.e("Speaker Test","Start");
				// The button toggles: a press during playback only stops the ringtone. Otherwise
				// it plays at the music stream's maximum volume and reports both "25" and "26" as
				// passed as soon as playback starts.
				if(mRingtone.isPlaying()) {
					mRingtone.stop();
				} else {
					audioManager.setMode(AudioManager.MODE_NORMAL);
					// Flag 0 sets the volume without showing any volume UI.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					mRingtone.setStreamType(AudioManager.STREAM_MUSIC);
					mRingtone.play();
					sendTestResultToRil("25", "P");
					sendTestResultToRil("26", "P");
					// The enclosing spk local is not final, so the anonymous listener cannot
					// capture it and looks the button up again.
					Button spk = (Button)findViewById(R.id.skptest);
					spk.setTextColor(getResources().getColor(R.color.blue));
				}
			}
		});

		Button mp3 = (Button)findViewById(R.id.mp3test);
		test_index = factory_test_result.indexOf("T27");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				mp3.setTextColor(getResources().getColor(R.color.blue));
			}
		}
		mp3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Uri uri;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The pass and the local flag are recorded before any player is found, so a
				// missing player still counts as a pass here.
				sendTestResultToRil("27", "P");
                changeLocalTestResult(27);
                // Uses the copy on the card when /sdcard/sd/1kHz.mp3 exists. Otherwise makeFile
                // copies the bundled raw resource into this app's private files directory, which
                // is the path in the URI below.
                if(checkSdCard()!=true) {
                    makeFile();
					uri = Uri.parse("file:///data/data/com.android.samsungtest.FactoryTest/files/mp3_1khz.mp3");
					Log.i("FactoryTest_Mp3Test","LOCAD_AREA");
                }
                else {
					uri = Uri.parse("file:///sdcard/sd/1kHz.mp3");
					Log.i("FactoryTest_Mp3Test","SDCARD_AREA");                   
                }
                audioManager.setMode(AudioManager.MODE_NORMAL);
                                    
				intent.setDataAndType(uri,"audio/mp3");
				// The player is started in a new task. If no activity handles audio/mp3, the
				// exception is only printed.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		Button ear = (Button)findViewById(R.id.ear);
		test_index = factory_test_result.indexOf("T32");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				ear.setTextColor(getResources().getColor(R.color.blue));
			}
		}
		ear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				loopbackTest();
			}
		});

		// Clicking this button does nothing. It turns blue only from a passing T33 tag, the local
		// flag, or a KEYCODE_HEADSETHOOK press in onKeyDown.
		Button ear_key = (Button)findViewById(R.id.ear_key);
		test_index = factory_test_result.indexOf("T33");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				ear_key.setTextColor(getResources().getColor(R.color.blue));
			}
		}
		ear_key.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			}
		});

		Button tsp = (Button)findViewById(R.id.tsp);
		test_index = factory_test_result.indexOf("T34");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				tsp.setTextColor(getResources().getColor(R.color.blue));
			}
		}
		tsp.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				touchTest ();
			}
		});

		// Request code 10 has an empty case in onActivityResult, so this test's outcome is not
		// recorded here.
		Button magneticButton = (Button)findViewById(R.id.magnetic);
        magneticButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
                Intent intent = new Intent(FunctionTest.this, button_sensor.class);
				startActivityForResult(intent, 10);
            }
        });

		Button usb = (Button)findViewById(R.id.usb);
		usb.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				usbTest();
			}
		});
		
		BbatteryAuthTest = (Button)findViewById(R.id.auth_battery);
		BbatteryAuthTest.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				batteryAuthTest();
			}
		});
	
		// The rear and front camera tests differ only in camera_id (0 or 1) and request code (1 or
		// 46). Neither result changes any state here.
		Button camera = (Button)findViewById(R.id.camera);
                         camera.setOnClickListener(new Button.OnClickListener() {
                                public void onClick(View v) {
                                       	cameraTest();
                                }
                        });
	
		Button vgacam = (Button)findViewById(R.id.vgacam);
                        vgacam.setOnClickListener(new Button.OnClickListener() {
                                public void onClick(View v) {
                                       	vgacameraTest();
                                }
                        });
	}

    /**
     * Rereads the results and recolours buttons. It only ever sets blue and never restores another
     * colour, so a pass stays visible for the life of the activity. Tags T21, T22, T27, T33 and
     * T34 also accept the matching local flag.
     */
    @Override
    public void onResume() 
    {
		super.onResume();
		Log.e(LOG_TAG,"onResume");
		wl.acquire();

		// Reacquired on every resume to pair with the release in onPause.
		sendGetTestResultToRil("0", "27");
		factory_test_result = SystemProperties.get("ril.cdma.factoryprocessresult");

		Button simple_test = (Button)findViewById(R.id.simple_test_button);
		test_index = factory_test_result.indexOf("T21");
		if ((test_index != -1 && factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') || localTestResultSimpletest==true) {
			simple_test.setTextColor(getResources().getColor(R.color.blue));
		}

		Button call = (Button)findViewById(R.id.call);
		test_index = factory_test_result.indexOf("T22");
		if ((test_index != -1 && factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') || localTestResultCall==true) {
			call.setTextColor(getResources().getColor(R.color.blue));
		}
		
		Button bt_rf = (Button)findViewById(R.id.bt_rf_button);
		test_index = factory_test_result.indexOf("T23");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				bt_rf.setTextColor(getResources().getColor(R.color.blue));
			}
		}

		Button mp3 = (Button)findViewById(R.id.mp3test);
		test_index = factory_test_result.indexOf("T27");
		if ((test_index != -1 && factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') || localTestResultMp3==true) {
			mp3.setTextColor(getResources().getColor(R.color.blue));
		}

		Button ear_key = (Button)findViewById(R.id.ear_key);
		test_index = factory_test_result.indexOf("T33");
		if ((test_index != -1 && factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') || localTestResultEarKey==true) {
			ear_key.setTextColor(getResources().getColor(R.color.blue));
		}

		Button tsp = (Button)findViewById(R.id.tsp);
		test_index = factory_test_result.indexOf("T34");
		if ((test_index != -1 && factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') || localTestResultTsp==true) {
			tsp.setTextColor(getResources().getColor(R.color.blue));
		}

		Button sd_card = (Button)findViewById(R.id.sd_card);
		test_index = factory_test_result.indexOf("T24");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				sd_card.setTextColor(getResources().getColor(R.color.blue));
			}
		}

		Button spk = (Button)findViewById(R.id.skptest);
		test_index = factory_test_result.indexOf("T25");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				spk.setTextColor(getResources().getColor(R.color.blue));
			}
		}

		Button ear = (Button)findViewById(R.id.ear);
		test_index = factory_test_result.indexOf("T32");
		if (test_index != -1) {
			if(factory_test_result.charAt(test_index+3) == '8' && factory_test_result.charAt(test_index+4) == '0') {
				ear.setTextColor(getResources().getColor(R.color.blue));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(LOG_TAG, "RequestCode:"+String.valueOf(requestCode)+"ResultCode:"+String.valueOf(resultCode)+"Intent:"+data);
		// 0 is Activity.RESULT_CANCELED. It is only logged, and the switch below still runs.
		if(resultCode==0) {
			Log.i(LOG_TAG, "Finished by Result code");
		}

		// Request codes match the launchers: 5 touch, 7 loopback, 8 loud-speaker loopback, 13
		// simple test. Example: the call button starts loopback (7). Result 43 chains into
		// loud-speaker loopback (8), whose result 37 sets the call flag, reports "22", and starts
		// loopback again. Result 44 records the same pass without restarting. Codes not listed,
		// such as 46, do nothing.
		switch (requestCode) {
		case 1:
			break;

		case 5:
			if (resultCode == 34) {
				changeLocalTestResult(34);
			}
			break;
		case 7:
			if (resultCode == 36) {
				finishActivity(7);
			}
			else if (resultCode == 42) {
				finishActivity(7);
				// Loopback result 42 is how the ear-key test is marked from a sub-activity, and it
				// sets only the local flag with no broadcast.
				changeLocalTestResult(33);	
			} else if (resultCode == 43) {
				finishActivity(7);
				loudSpkLoopbackTest();
			}
			break;
		case 8:
			if (resultCode == 37) {
				finishActivity(8);
				changeLocalTestResult(22);
				sendTestResultToRil("22", "P");
				loopbackTest();
			}
            else if (resultCode == 44) {
                finishActivity(8);
                changeLocalTestResult(22);
                sendTestResultToRil("22", "P");
            }
			break;	

		case 10:
			break;

		case 13:
			if (resultCode == 200) {
				changeLocalTestResult(21);
			}
			break;

		case 15:
			break;

		case 16:
			break;
		}
	}
	
	/**
	 * Example: a first line of "1" shows Pass and turns the button green. A missing file, an
	 * unreadable line or "0" all yield 0 and show Fail.
	 */
	public void batteryAuthTest()
	{
		Log.i(LOG_TAG,"batteryAuthTest()");
		
        int ret = getIntFromFile(str_auth_battery_locate);
        if( ret != 0 )
        {
        	Toast.makeText(FunctionTest.this, "Pass", Toast.LENGTH_SHORT).show();
        	BbatteryAuthTest.setTextColor(Color.GREEN);
        }else{
        	Toast.makeText(FunctionTest.this, "Fail", Toast.LENGTH_SHORT).show();
        	BbatteryAuthTest.setTextColor(Color.RED);
        }
	}
	
	/**
	 * Reads only the first line. Every exception, including parseInt on a null line from an empty
	 * file, is caught and leaves the result at 0.
	 */
	private int getIntFromFile(String path) {
        int ret = 0;
        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr, 4096);
            String mts;
            mts = br.readLine();
            br.close();
            ret = Integer.parseInt(mts);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can't open " + path);
        }
        return ret;
    }

	/**
	 * Undoes what onCreate set up: both receivers and the wake lock acquired there. The release
	 * here balances the onCreate acquire, because onResume and onPause form their own pair. It
	 * also resets the audio mode and sets net.cdma.factory.incallmode to "0".
	 */
	@Override
	public void onDestroy()
	{
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiverforSDcard);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		wl.release();
		super.onDestroy();
		SystemProperties.set("net.cdma.factory.incallmode","0");
		Log.e(LOG_TAG,"onDestroy");
	}

	@Override
	public void onPause()
	{
		// Balances the acquire made in onResume.
		wl.release();
		super.onPause();
		Log.e(LOG_TAG,"onPause");
	}

	// Test Start
	View.OnClickListener mSecondaryButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i("secondary--->", "calling activity secondary test");
			Intent intent = new Intent(FunctionTest.this, SecondaryTest.class);
			Log.i("secondary--->", "calling activity secondary test1");
			FunctionTest.this.startActivity(intent);

			}
			};
		
	public void cameraTest() {
		Intent intent = new Intent(this, Camera.class);
		intent.putExtra("camera_id", 0);
		intent.putExtra("ommision_test", true);
		startActivityForResult(intent, 1);
	}

	public void vgacameraTest() {
		Intent intent = new Intent(this, Camera.class);
		intent.putExtra("camera_id", 1);
		intent.putExtra("ommision_test", true);
		startActivityForResult(intent, 46);
	}

	public void usbTest() {
		Intent intent = new Intent(this, UsbTest.class);
		startActivityForResult(intent, 15);
	}

	public void touchTest () {
		Intent intent = new Intent(this, TouchTest.class);
		startActivityForResult(intent, 5);
	}
	
	/**
	 * Request code 7. Its results can mark the ear key, chain to the loud-speaker loopback, or
	 * close the test.
	 */
	public void loopbackTest() {
		IS_PASS_LOOPBACK_SPK_MODE = false;
		Intent intent = new Intent(this, LoopbackTest.class);
		startActivityForResult(intent, 7);
	}
	
	/**
	 * Request code 8. Results 37 and 44 mark the call test.
	 */
	public void loudSpkLoopbackTest() {
		IS_PASS_LOOPBACK_SPK_MODE = true;
                Intent intent = new Intent(this, LoudSpkLoopbackTest.class);
                startActivityForResult(intent, 8);
	}
	
	public void sdcardTest() {
		Intent intent = new Intent(this, SdCardTest.class);
		startActivityForResult(intent, 16);
	}
	
	/**
	 * Copies the raw mp3 resource in 2000-byte chunks into the app's files directory, overwriting
	 * any earlier copy. MODE_WORLD_READABLE lets the external player open it through a file URI.
	 * On a failure the error is logged and a partial file may remain. The finally block closes
	 * both streams either way.
	 */
	public void makeFile() {  
		
		InputStream in = null;
		OutputStream out = null;
		  try {
			    out = openFileOutput("mp3_1khz.mp3", MODE_WORLD_READABLE);
			    in = getResources().openRawResource(R.raw.mp3_1khz);
			    byte[] buff = new byte[2000];
			    int len;

			    // read returns -1 at end of stream, and the loop also stops on a 0 read.
			    while((len = in.read(buff))>0) {
			    	out.write(buff, 0, len);
			    }
			    out.flush();
			  } catch (FileNotFoundException e) {
			    Log.e(LOG_TAG, e.toString());
			    return;
			  } catch (Resources.NotFoundException e) {
			    Log.e(LOG_TAG, e.toString());
			    return;
			   } catch (IOException e) {
			    Log.e(LOG_TAG, e.toString());
			    return;
			  } finally {
			    if (out != null) {
			      try {
				out.close();
			      } catch (IOException e) {
			      }
			    }

			    if (in != null) {
			      try {
				in.close();
			      } catch (IOException e) {
			      }
			    }
			  }
		  
		  return;
		}	

	/**
	 * Checks only that the file exists, not that it can be read or played.
	 */
	public boolean checkSdCard() {
		
		File file = new File("/sdcard/sd/1kHz.mp3");
		
		if(file.exists()) {
			return true;
		}
		else {
			return false;
		}
	}

    /**
     * Compares against the literal "mounted", the value of Environment.MEDIA_MOUNTED. A read-only
     * card ("mounted_ro") does not pass.
     */
    public void checkSdCardMounted()
    {
		String sdcard_mountstate = Environment.getExternalStorageState();
		Log.e(LOG_TAG, "checkSdCardMounted : "+ sdcard_mountstate);
        
		if(sdcard_mountstate.equals("mounted")) {
			Button sd_card = (Button)findViewById(R.id.sd_card);
			sd_card.setTextColor(getResources().getColor(R.color.blue));
			sendTestResultToRil("24", "P");
			}
		}

	/**
	 * Every key press first stops the ringtone and records the key and event time for
	 * BackKeyCheck. End-call and D-pad centre close the activity, and the headset hook key marks
	 * the ear key test with "33". Back is always consumed and closes the activity only on an
	 * approved second press. Search is swallowed, and any other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		Log.e(LOG_TAG,"onKeyDown");

		mRingtone.stop();

		mCurrKey = keyCode;
		mCurrTime = event.getEventTime();
		if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			finish();
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			finish();
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			Button ear_key = (Button)findViewById(R.id.ear_key);
			ear_key.setTextColor(getResources().getColor(R.color.blue));
			sendTestResultToRil("33", "P");
			Log.e(LOG_TAG, "!! KEYCODE_HEADSETHOOK key pressed in FTA");
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A single back press never closes the screen. It only records its time so the next
			// press can be timed against it.
			if (BackKeyCheck() == true) {
				if ((event.getRepeatCount() <= 0) && !event.isLongPress()) {
					Log.e("KEYCODE",  "This is back_key");
					finish();	// Back_Key Test 
        			}
        		}
			ret = true;
		} else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            ret = true;
        } else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	} 
        
	/**
	 * Returns true when the previous back press was more than 300 ms and less than 1500 ms
	 * earlier. Example: a press at 1000 then at 1800 gives 800, so true. A press at 1000 then at
	 * 1200 gives 200, so false, and 1200 becomes the new reference. It is called only for back
	 * presses, so other keys pressed in between do not reset the window.
	 */
	public boolean BackKeyCheck() {
		if (mPrevKey == KeyEvent.KEYCODE_BACK) {
			if (mPrevTime != 0) {
				if (((mCurrTime - mPrevTime) > 300) && ((mCurrTime - mPrevTime) < 1500)) {
					return true;
				}
			}
		}
		mPrevKey = mCurrKey;
		mPrevTime = mCurrTime;
		return false;
	} 

	/**
	 * Touches not consumed by a child view stop the ringtone, ending the speaker test's playback.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e(LOG_TAG,"onTouchEvent");
		mRingtone.stop();
		return super.onTouchEvent(event);
	}

	/**
	 * Broadcasts a test number and its result as extras and does not wait for any reply. Every
	 * call in this class passes "P".
	 */
	public void sendTestResultToRil(String function, String result) {
		Intent intent = new Intent("com.android.samsungtest.SendResultToRil");
		intent.putExtra("FUNCTION" , function);
		intent.putExtra("RESULT" , result);
		sendBroadcast(intent);
	}

	/**
	 * Only ids 21, 22, 27, 33 and 34 set a flag, and other ids are ignored. The flags are cleared
	 * only in onCreate.
	 */
	public void changeLocalTestResult(int testId) {
		Log.e(LOG_TAG,"changeLocalTestResult");
		if(testId == 21) {
			localTestResultSimpletest = true;
		}
		if(testId == 22) {
			localTestResultCall = true;
		}
		if(testId == 27) {
			localTestResultMp3 = true;
		}
		if(testId == 33) {
			localTestResultEarKey = true;
		}
		if(testId == 34) {
			localTestResultTsp = true;
		} 
	}

	/**
	 * Request broadcast sent before each read of the results property, carrying READ_TYPE and
	 * INDEX extras.
	 */
	public void sendGetTestResultToRil(String read_type, String index) {
		Intent intent = new Intent("com.android.samsungtest.SendGetResultToRil");
		intent.putExtra("READ_TYPE" , read_type);
		intent.putExtra("INDEX" , index);
		sendBroadcast(intent);
	}
    
    /**
     * Launches under request code 13, and a result of 200 sets the simple test's local flag.
     */
    private void simpleFunctionTestStart(boolean sft_status)
    {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClass(this, SimpleFunctionTest.class);

        // SimpleFunctionTest runs its chain only when this String extra holds its own key name.
        intent.putExtra("SIMPLE_FUNCTION_TEST_START", "SIMPLE_FUNCTION_TEST_START");

        startActivityForResult(intent, 13);
    }

    /**
     * Two clicks may be needed. If Bluetooth is on, the click makes it non-discoverable, disables
     * it and stores the current time as the discoverable end time. If it is off, it is enabled
     * after 3 s, and setOnDiscoverable later makes it discoverable and reports "23". A device
     * without an adapter throws and ends the activity.
     */
    public void bluetoothTestStart() {

        btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter == null) {
            throw new RuntimeException(
                    "Platform does not support Bluetooth");
        }

        if (btAdapter.isEnabled()) {
            Toast.makeText(FunctionTest.this,
                    "Bluetooth'state is changed to Off!! wait for seconds",
                    Toast.LENGTH_SHORT).show();
            Log.i("BT's visibility off", "BT's visibility is changed off");
            btAdapter.setScanMode(btAdapter.SCAN_MODE_CONNECTABLE);
            Log.i("BT Start", "So, BT is disabled");
            btAdapter.disable();

            SharedPreferences sp =
                    getSharedPreferences("bluetooth_settings", Activity.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();

            // commit writes the preference synchronously before the method continues.
            ed.putLong("discoverable_end_timestamp", System.currentTimeMillis());
            ed.commit();
            Log.i("Set BT Timer", "BT discoverable time off");

        } else {
            Log.i("BT Start", "So, BT is enabled");
            Toast.makeText(
                    FunctionTest.this,
                    "Bluetooth'state is changed to On!! wait for 10 seconds", Toast.LENGTH_LONG).show();
            Toast.makeText(FunctionTest.this,
                    "After 10 seconds, My devices is can be discoverable!", Toast.LENGTH_LONG).show();
            mHandlerBTOn.postDelayed(new Runnable() {
                public void run() {
                    btAdapter.enable();
                    setOnDiscoverable();
                }
            }, AFTER_BT_OFF_BT_ON_DURATION);
        }

    }

    /**
     * The 10 s delay starts when the enable call returns, not when the adapter reports that it is
     * on. The pass is reported right after the scan mode is requested.
     */
    private void setOnDiscoverable() {

        mHandler.postDelayed(new Runnable() {
            public void run() {
                Toast.makeText(FunctionTest.this,
                        "My device can be discoverable!", Toast.LENGTH_SHORT).show();
                Log.i("BT's visibility on", "BT's visibility is changed on");
                btAdapter
                        .setScanMode(btAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                sendTestResultToRil("23", "P");
                mBTRFButton.setTextColor(getResources().getColor(R.color.blue));
            }
        }, BT_ON_AFTER_BT_DISCOVERABLE_TIME);
    }
}
