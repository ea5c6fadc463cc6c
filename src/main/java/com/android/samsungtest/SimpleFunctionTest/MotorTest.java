/*
 * onResume starts a continuous vibration and the blue timer. onPause stops the vibration, cancels
 * all three timers and turns the LED off, so nothing keeps running while the screen is hidden.
 * updateSvcLedColor drives the LED by posting or cancelling one notification under a fixed id, so
 * each new colour replaces the last. DPAD_CENTER passes at once, while BACK needs the timed double
 * press.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Vibrates while shown and cycles the service LED blue, red, green (LedTimerOne/Two/Three, one
 * second each). DPAD_CENTER passes with 30; BACK twice 300..1500 ms apart leaves with 0.
 */
public class MotorTest extends Activity {
	private final String LOG_TAG = "MotorTest";
	// The service LED is the notification light: colour 1 blue, 2 red, 3 green; 0 is off.
	private static final int LED_NOTIFICATION_ID = 1;
	/**
	 * Indexed by the colour number given to updateSvcLedColor. Index 0 is never read, because
	 * colour 0 returns early.
	 */
	private static final int[] LED_COLOR = {0, Color.BLUE, Color.RED, Color.GREEN};

	PowerManager.WakeLock wl;
	private Vibrator mVibrator;
	private NotificationManager mNotificationManager;
	/**
	 * Only the blue timer is started here, but all three are cancelled on pause.
	 */
	CountDownTimer mBlueTimer, mRedTimer, mGreenTimer;

	private int mPrevKey;
	private long mPrevTime;
	private int mCurrKey;
	private long mCurrTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("MOTOR TEST\n\nVibrating, LED blue / red / green\nPress OK if both work");
		setContentView(text);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBlueTimer = new LedTimerOne(this, 1000, 500);
		mRedTimer = new LedTimerTwo(this, 1000, 500);
		mGreenTimer = new LedTimerThree(this, 1000, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		wl.acquire();
		// With pattern {0, 1000} and repeat index 0, there is no delay, one second on, and then
		// the pattern repeats from its start until cancel is called.
		mVibrator.vibrate(new long[] {0, 1000}, 0);
		mBlueTimer.start();
		Log.e(LOG_TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		mVibrator.cancel();
		mBlueTimer.cancel();
		mRedTimer.cancel();
		mGreenTimer.cancel();
		// Colour 0 cancels the notification, which leaves the LED off while the screen is paused.
		updateSvcLedColor(0);
		wl.release();
		Log.e(LOG_TAG, "onPause");
	}

	void updateSvcLedColor(int color) {
		if (color == 0) {
			mNotificationManager.cancel(LED_NOTIFICATION_ID);
			return;
		}
		Notification n = new Notification();
		n.icon = android.R.drawable.stat_notify_more;
		n.ledARGB = LED_COLOR[color];
		// An on time of 1 ms and an off time of 0 ms keep the light steadily on instead of
		// blinking.
		n.ledOnMS = 1;
		n.ledOffMS = 0;
		n.flags = Notification.FLAG_SHOW_LIGHTS;
		// Reusing the same id replaces the previous notification, so only one colour shows at a
		// time.
		mNotificationManager.notify(LED_NOTIFICATION_ID, n);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mCurrKey = keyCode;
		mCurrTime = event.getEventTime();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (BackKeyCheck() && event.getRepeatCount() <= 0 && !event.isLongPress()) {
				setResult(0);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			setResult(30);
			finish();
		}
		return true;
	}

	/**
	 * Uses the same pairing rule as the other test screens: the stored press must be BACK and more
	 * than 300 but less than 1500 ms earlier.
	 */
	public boolean BackKeyCheck() {
		if (mPrevKey == KeyEvent.KEYCODE_BACK && mPrevTime != 0
				&& (mCurrTime - mPrevTime) > 300 && (mCurrTime - mPrevTime) < 1500) {
			return true;
		}
		mPrevKey = mCurrKey;
		mPrevTime = mCurrTime;
		return false;
	}
}
