/*
 * Activity with two buttons that ask the system to switch Wi-Fi on or off. onCreate wires both
 * buttons to onClick, which picks the request by the clicked view's id and passes the activity as
 * the context for the toast and the WifiManager lookup.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.samsungtest.FactoryTest.R;

public class WLanRFTest extends Activity implements View.OnClickListener {

	/**
	 * Static, so it holds the last created instance of this activity until another onCreate
	 * replaces it.
	 */
	private static Context mContext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wlan_rf_test);
		mContext = this;

		Button mOnButton = (Button) findViewById(R.id.on);
		Button mOffButton = (Button) findViewById(R.id.off);

		mOnButton.setOnClickListener(this);
		mOffButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.on:
			HostRequestWIFION(mContext);
			break;

		case R.id.off:
			HostRequestWIFIOFF(mContext);
			break;
		}
	}
	/**
	 * Logs and toasts the request, then asks WifiManager to enable Wi-Fi; the call only submits
	 * the request, and the radio changes state afterwards.
	 */
	private synchronized void HostRequestWIFION(Context context) {
		Log.e("WLanTest", "HostRequestWIFION");
		Toast.makeText(context,"REQUEST TO MAKE WIFI ON",Toast.LENGTH_SHORT).show();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
	}

	/**
	 * Same sequence as the ON request, but passes false to disable Wi-Fi.
	 */
	private synchronized void HostRequestWIFIOFF(Context context) {
		Log.e("WLanTest", "HostRequestWIFIOFF");
		Toast.makeText(context,"REQUEST TO MAKE WIFI OFF",Toast.LENGTH_SHORT).show();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
	}
}
