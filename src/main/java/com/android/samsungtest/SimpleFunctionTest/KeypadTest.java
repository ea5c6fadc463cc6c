/*
 * Runs a manual hardware key test in which each of seven keys must be counted by toggling its
 * on-screen label. Each key release flips that key's flag: blue means counted, and red means
 * pressed again and no longer counted. onCreate holds a bright-screen wake lock, looks up the
 * labels, clears the state arrays and turns the music stream to full volume. onResume and onPause
 * pair the registering and unregistering of a broadcast receiver that also colours the Home label.
 * After every key release all seven IsPress flags are checked; once all are true the activity
 * finishes with pass code 35, while the exit button finishes it with RESULT_CANCELED.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

/**
 * Manual Key test class
 *
 */
public class KeypadTest extends Activity implements View.OnClickListener {

    private TextView mVol_up, mVol_down, mCamera, mMenu, mBack, mHome, mSearch;
    private AudioManager mAudioManager;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keypad);
        Log.e("KeypadTest", "onCreate");
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; it is
        // released in onPause and again in onDestroy.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
        wl.acquire();
        init();
        setVolume();
        // Used to register and unregister the receiver in onResume and onPause, which run after
        // onCreate, so it must be set here first.
        context = getApplicationContext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        wl.acquire();
        Log.e("KeypadTest", "onResume");
        filter.addAction("com.4dmech.setColor");
        // Registered here and unregistered in onPause, so the receiver reacts only while the
        // screen is in the foreground.
        context.registerReceiver(mhomeBroadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        wl.release();
        Log.e("KeypadTest", "onPause");
        context.unregisterReceiver(mhomeBroadcastReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        wl.release();
        if (mkeyButtonMelody != null) mkeyButtonMelody.release();
        Log.e("KeypadTest", "onDestroy");

    }

    private void init() {
        mkeyButtonMelody = MediaPlayer.create(this, R.raw.button);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mVol_up = (TextView) findViewById(R.id.volume_up);

        mVol_down = (TextView) findViewById(R.id.volume_down);

        mCamera = (TextView) findViewById(R.id.camera);

        mMenu = (TextView) findViewById(R.id.menu);

        mBack = (TextView) findViewById(R.id.back);

        mHome = (TextView) findViewById(R.id.home);

        mSearch = (TextView) findViewById(R.id.search);

        // exit button closes the test
        View tmpButton = findViewById(R.id.exit_button);
        tmpButton.setOnClickListener(this);

        // Indexes 0..6 cover all seven keys, mapped in onKeyUp as 0 volume up, 1 volume down, 2
        // camera, 3 back, 4 search, 5 menu, 6 home.
        for (int i = 0; i <= 6; i++) {
            buttonDown[i] = false;
            IsPress[i] = false;

            Log.e("Key", "== false");
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.exit_button:
            setResult(RESULT_CANCELED);
            finish();
            break;
        }
    }

    public void setVolume() {
        // Raises the music stream to that stream's own maximum; flag 0 asks for no volume panel or
        // feedback sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * Sends the pass code only when every key has been counted; otherwise the caller sees
     * RESULT_CANCELED.
     */
    private void onFinish() {
        Log.i(LOG_TAG, "onFinish");
        if (pass) {
            setResult(RESULT_TEST_KEITH_KEYPAD_PASS);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    // key presses are handled on key up only
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming every key down keeps the framework's default handling, such as Back closing
        // the activity, from running, so only onKeyUp reacts to keys.
        return true;
    }

    /**
     * Each handled key flips its IsPress flag, so it counts only after an odd number of releases:
     * the first sets blue and true, the second red and false, the third blue again.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        /**
         * input event(VOL +/- CAMERA MENU BACK HOME SEARCH) : button state -> color
         * change
         */

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            if (!IsPress[0]) {
                IsPress[0] = true;
                mVol_up.setTextColor(Color.BLUE);
            } else {
                IsPress[0] = false;
                mVol_up.setTextColor(Color.RED);
            }
            buttonDown[0] = true;
        }

        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            if (!IsPress[1]) {
                IsPress[1] = true;
                mVol_down.setTextColor(Color.BLUE);
            } else {
                IsPress[1] = false;
                mVol_down.setTextColor(Color.RED);
            }
            buttonDown[1] = true;
        }

        else if (keyCode == KeyEvent.KEYCODE_CAMERA) {

            if (!IsPress[2]) {
                IsPress[2] = true;
                mCamera.setTextColor(Color.BLUE);
            } else {
                IsPress[2] = false;
                mCamera.setTextColor(Color.RED);
            }
            buttonDown[2] = true;
            // Camera, Back, Search and Menu also play a 1000 ms beep on the system stream at
            // volume 100, the ToneGenerator maximum.
            ToneGenerator t1 = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
            t1.startTone(ToneGenerator.TONE_PROP_BEEP2, 1000);
            t1.release();

        }

        else if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!IsPress[3]) {
                IsPress[3] = true;
                mBack.setTextColor(Color.BLUE);
            } else {
                IsPress[3] = false;
                mBack.setTextColor(Color.RED);
            }
            buttonDown[3] = true;
            ToneGenerator t1 = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
            t1.startTone(ToneGenerator.TONE_PROP_BEEP2, 1000);
            t1.release();

        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.d("KeypadTest", "---KEYCODE_HOME---IN KEYPAD TEST");

            if (!IsPress[6]) {
                IsPress[6] = true;
                mHome.setTextColor(Color.BLUE);
            } else {
                IsPress[6] = false;
                mHome.setTextColor(Color.RED);
            }
            buttonDown[6] = true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            if (!IsPress[4]) {
                IsPress[4] = true;
                mSearch.setTextColor(Color.BLUE);
            } else {
                IsPress[4] = false;
                mSearch.setTextColor(Color.RED);
            }
            buttonDown[4] = true;
            ToneGenerator t1 = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
            t1.startTone(ToneGenerator.TONE_PROP_BEEP2, 1000);
            t1.release();

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            if (!IsPress[5]) {
                IsPress[5] = true;
                mMenu.setTextColor(Color.BLUE);
            } else {
                IsPress[5] = false;
                mMenu.setTextColor(Color.RED);
            }
            buttonDown[5] = true;
            ToneGenerator t1 = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
            t1.startTone(ToneGenerator.TONE_PROP_BEEP2, 1000);
            t1.release();

        }

        // Runs after any key release, handled or not; pass stays true only if all seven flags are
        // set, so six keys counted with Home released twice leaves IsPress[6] false and the test
        // running.
        pass = true;

        for (int i = 0; i <= 6; i++) {
            if (!IsPress[i]) {
                pass = false;
            }
        }
        if(pass) {
            Log.e("KEYCODE", "DOWN : Pass ");
            // Finishes with the pass code as soon as the last key is counted.
            onFinish();
        }
        return true;
    }

    private static final int RESULT_TEST_KEITH_KEYPAD_PASS = 35;
    private static final String LOG_TAG = "KeypadTest";
    private boolean pass = false;
    /**
     * buttonDown only records that a key has been released at least once; IsPress holds the
     * toggled counted state used by the pass check.
     */
    private boolean[] buttonDown = new boolean[7];
    private boolean[] IsPress = new boolean[7];

    PowerManager pm;
    PowerManager.WakeLock wl;
    Context context;
    /**
     * Kept across resumes; onResume adds the action to it before each registration.
     */
    final IntentFilter filter = new IntentFilter();

    private static MediaPlayer mkeyButtonMelody;

    /**
     * Colours the Home label blue and beeps when the setColor action arrives; it does not set
     * IsPress[6], so it never counts toward the pass check.
     */
    private final BroadcastReceiver mhomeBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (intent.getAction().equals("com.4dmech.setColor")) {
                mHome.setTextColor(Color.BLUE);

                ToneGenerator t1 = new ToneGenerator(AudioManager.STREAM_SYSTEM,
                        100);
                t1.startTone(ToneGenerator.TONE_PROP_BEEP2, 1000);
                t1.release();
            }
        }
    };
}
