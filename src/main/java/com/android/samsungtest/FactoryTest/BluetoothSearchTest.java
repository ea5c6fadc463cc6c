/*
 * Runs a Bluetooth discovery test screen. Three seconds after start it turns the adapter on if
 * needed, waits 10 s if it had to enable it (0 s otherwise), then starts discovery and polls once
 * a second on the main thread to show progress. A receiver registered in init adds one row per
 * found device to a vertical list inside the scroll view and reports a pass once, on the first
 * find. When discovery is no longer running, the poll re-reads each row's name from the adapter,
 * replacing names that were null when the row was built. The back key runs onExit, which stops all
 * pending work, turns Bluetooth off, unregisters the receiver and finishes.
 */
package com.android.samsungtest.FactoryTest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothSearchTest extends Activity {

	static String LOG_TAG = "BluetoothSearchTest";
    PowerManager pm;
    PowerManager.WakeLock wl;

	private BluetoothAdapter btAdapter;
	private TextView mBTInfo;
    private ScrollView mScrollView;
    private LinearLayout mBTItemLinearLayout;
    private ProgressBar mProgressBar;
	/**
	 * All three handlers are created with the activity on the main thread, so everything posted to
	 * them runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandlerBTOn = new Handler();
	private Handler mHandlerBTSearch = new Handler();
	private Runnable mBTSearchRunnable;
    private Runnable mBTOnRunnable;
	private String mBTAddress;
	/**
	 * Both the first delay and the period of the polling timer, in milliseconds.
	 */
	private final int DURATION = 1000;
	/**
	 * Written by bluetoothOn just before it is used as the delay before discovery: 10000 if
	 * enable() had to be called, else 0.
	 */
	private long BT_ON_DURATION = 0;
	private long AFTER_BT_OFF_BT_ON_DURATION = 3000;

	/**
	 * Static, so it is shared across instances, but init resets it to true, so each opening of the
	 * screen sends at most one pass result.
	 */
	private static boolean first_bt = true;
	/**
	 * Number of device rows added so far. It is also each new row's id and the upper bound for the
	 * name refresh.
	 */
	private int mBtListCount = 0;
	private static Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_search);
        pm  = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A screen-bright wake lock keeps the display on while the search runs. It is acquired
        // here and again in onResume and released in onPause and onDestroy.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
        wl.acquire();
		init();
		Log.i("BluetoothSearch", "BT's on Create");
		// init must run first because it creates mBTOnRunnable. Posting it with a 3000 ms delay
		// starts the enable, wait and search chain.
		mHandlerBTOn.postDelayed(mBTOnRunnable, AFTER_BT_OFF_BT_ON_DURATION);
	}

	private void bluetoothOn() {
		// enable() returns before the adapter is actually on, which is why a 10 s delay is set
		// before discovery is started.
		if (!btAdapter.isEnabled()) {
			Log.e("BT search", "BT is off. So, BT is enabled");
			btAdapter.enable();
			BT_ON_DURATION = 10000;
		} else
			BT_ON_DURATION = 0;
	}

	/**
	 * The Timer fires on its own thread, so each tick only posts work to mHandler, keeping view
	 * updates on the UI thread. It keeps running until cancelled, so after discovery ends the name
	 * refresh repeats every second.
	 */
	private void BTsearchCheck() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public synchronized void run() {
				mHandler.post(new Runnable() {
					public void run() {
						Log.i("BluetoothSearch",
								"BT's on/off state: "
										+ String.valueOf(btAdapter
                                            .isEnabled()));
						if (btAdapter.isDiscovering()) {
							mProgressBar.setVisibility(View.VISIBLE);
							mBTInfo.setText("Bluetooth Search in progress");
						} else {
							mProgressBar.setVisibility(View.INVISIBLE);
							mBTInfo.setText("Bluetooth Search is done");
							// Passing the current count limits the refresh to rows that already
							// exist. For example, with 3 devices found, rows 0 to 2 are re-read.
							resetBTDeviceName(mBtListCount);
						}
					}
				});
			}
		}, DURATION, DURATION);
	}

	/**
	 * Order matters. Pending runnables and the timer are stopped before Bluetooth is disabled, so
	 * a delayed step cannot restart discovery afterwards. finish() makes isFinishing() true, so
	 * onDestroy skips its own cleanup and does not unregister the receiver a second time.
	 */
	private void onExit() {
		if (mBTOnRunnable != null) {
			Log.i("BluetoothSearch", "removeHandler "
					+ mBTSearchRunnable.toString());
			mHandlerBTOn.removeCallbacks(mBTOnRunnable);
		}
		if (mBTSearchRunnable != null) {
			Log.i("BluetoothSearch", "removeHandler "
					+ mBTSearchRunnable.toString());
			mHandlerBTSearch.removeCallbacks(mBTSearchRunnable);
		}
		if (mTimer != null) {
			Log.i("BluetoothSearch", "Timer " + mTimer.toString());
			mTimer.cancel();
		}
		btAdapter.cancelDiscovery();
		if (btAdapter.isEnabled()) {
			btAdapter.disable();
		}
		Log.e("ServiceBroadCastReciever",
				"Unregister_BroadCast");
		unregisterReceiver(BluetoothSearchTestBroadcastReceiver);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed. The isFinishing() check keeps a repeated back press from running
		// onExit again after finish().
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing())
			onExit();
		return true;
	}

	private void init() {
		// Resetting the flag and the count here means a new instance starts with no rows and can
		// report a pass again.
		first_bt = true;
        mBTInfo = (TextView) findViewById(R.id.bluetooth_info);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_small);
		mProgressBar.setVisibility(View.INVISIBLE);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);

		Log.e("ServiceBroadCastReciever", "Register_BroadCast");
		// Only ACTION_FOUND is registered, and it is registered before discovery can start, so no
		// find is missed.
		registerReceiver(BluetoothSearchTestBroadcastReceiver, intentFilter);
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		mScrollView = (ScrollView) findViewById(R.id.listview);
		// The row container is built in code and becomes the scroll view's single child. Rows are
		// appended to it in the order devices are found.
		mBTItemLinearLayout = new LinearLayout(this);
        mBTItemLinearLayout.setLayoutParams(
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		mBTItemLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mBTItemLinearLayout);

		// After turning on the device Bluetooth, there is no searching
		// immediately
        mBTSearchRunnable = new Runnable() {
			public void run() {
				btAdapter.startDiscovery();
                BTsearchCheck();
			}
        };

        mBTOnRunnable = new Runnable() {
            public void run() {
                // The adapter state is checked before bluetoothOn changes it, so the toast text
                // matches whether the 10 s wait will apply.
                if (!btAdapter.isEnabled()) {
                    Toast.makeText(
                        BluetoothSearchTest.this,
                        "Bluetooth'state is changed "
                            + "to On!! wait for 10 seconds", Toast.LENGTH_LONG)
                        .show();
                    Toast.makeText(
                        BluetoothSearchTest.this,
                        "After 10 seconds, " + "Bluetooth search start!",
                        Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                        BluetoothSearchTest.this,
                        "Bluetooth'state is On!!, "
                            + "Bluetooth search start! right now",
                        Toast.LENGTH_SHORT).show();
                }
                bluetoothOn();
                // Because bluetoothOn has just set BT_ON_DURATION, discovery starts 10000 ms later
                // if enabling was needed, or at once otherwise.
                mHandlerBTSearch.postDelayed(mBTSearchRunnable, BT_ON_DURATION);
            }
        };
        mBtListCount = 0;
	}
	private BroadcastReceiver BluetoothSearchTestBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("ServiceBroadCastReciever",
					"ACTION: " + intent.getAction());
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice mBluetoothDevice = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Keeps only the most recent address; each broadcast overwrites it.
				mBTAddress = mBluetoothDevice.getAddress();
				if (first_bt) {
					// Sent only on the first find, then the flag is cleared, so later finds only
					// add rows.
					sendTestResultToRil("23", "P");
					first_bt = false;
				}
				// There is no duplicate check, so each broadcast adds a new row even if its
				// address is already listed.
				addSearchedBTItem(mBTAddress);
			}
		}
	};

	public void addSearchedBTItem(String searchedBluetoothAddr) {
		Log.i("BT_Search",
				"BluetoothTestApp - BluetoothIntent.REMOTE_DEVICE_FOUND_ACTION");
		// The name comes from the adapter at the moment of the find and may be null. The row's id
		// is the count before the increment, so the first row gets id 0.
		mBTItemLinearLayout.addView(addOneDeviceInfo(
				btAdapter.getRemoteDevice(searchedBluetoothAddr).getName(),
				searchedBluetoothAddr, mBtListCount));
		mBtListCount++;
	}

    private LinearLayout addOneDeviceInfo(String BlueToothDeviceName,
            String BlueToothDeviceAddress, int btListCount) {
		TextView Name = new TextView(this);
		TextView Address = new TextView(this);
		Name.setLayoutParams(new ViewGroup.LayoutParams(240, ViewGroup.LayoutParams.WRAP_CONTENT));
		Address.setLayoutParams(new ViewGroup.LayoutParams(240, ViewGroup.LayoutParams.WRAP_CONTENT));

		setTextAtt(Name);
		setTextAtt(Address);

		// A null name is shown as the text "null" until resetBTDeviceName replaces it.
		if (BlueToothDeviceName == null) {
			BlueToothDeviceName = "null";
		}
		Name.setText(BlueToothDeviceName);
		Address.setText(BlueToothDeviceAddress);

		LinearLayout LL = new LinearLayout(this);

		LL.setId(btListCount);
		LL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LL.setOrientation(LinearLayout.HORIZONTAL);
		LL.addView(Name);
		LL.addView(Address);
 		return LL;
	}

	private void setTextAtt(TextView textView) {
		textView.setWidth(160);
        textView.setTextSize(15);
        textView.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Depends on the row layout built by addOneDeviceInfo: each child is a LinearLayout with the
	 * name TextView at index 0 and the address TextView at index 1.
	 */
	synchronized private void resetBTDeviceName(int btListCount) {
		for (int i = 0; i < btListCount; i++) {
            LinearLayout btList = (LinearLayout) mBTItemLinearLayout
                .getChildAt(i);
            TextView addressTv = (TextView) btList.getChildAt(1);
            TextView nameTv = (TextView) btList.getChildAt(0);
            String address = String.valueOf(addressTv.getText());
            Log.i("BluetoothSearchTest", "Address of " + i + " :" + address);
            String name = btAdapter.getRemoteDevice(address).getName();
            Log.i("BluetoothSearchTest", "Name of " + i + " :" + name);
            nameTv.setText(name);
		}
    }

	private void sendTestResultToRil(String function, String result) {
		// Sends the FUNCTION and RESULT pair as a broadcast to whatever receiver handles this
		// action, so the activity gets no reply.
		Intent i = new Intent("com.android.samsungtest.SendResultToRil");
		i.putExtra("FUNCTION", function);
		i.putExtra("RESULT", result);
		sendBroadcast(i);
	}

	public void onResume () {
		wl.acquire();
		super.onResume();
		Log.e (LOG_TAG, "onResume");
	}

	public void onPause () {
		wl.release();
		super.onPause();
		Log.e (LOG_TAG, "onPause");
	}

	public void onDestroy() {
		wl.release();
		// When finishing, onExit has already removed callbacks and unregistered the receiver, and
		// a second unregisterReceiver call would throw IllegalArgumentException.
		if (!isFinishing()) { // destroyed without onExit, e.g. by rotation
			mHandlerBTOn.removeCallbacks(mBTOnRunnable);
			mHandlerBTSearch.removeCallbacks(mBTSearchRunnable);
			if (mTimer != null) mTimer.cancel();
			unregisterReceiver(BluetoothSearchTestBroadcastReceiver);
		}
		super.onDestroy();
		Log.e(LOG_TAG, "onDestroy");
	}
}
