/*
 * At boot completion, reads system properties to pick a factory setup step. If ril.IMSI equals
 * FACTORYMODE_KEY, it turns Bluetooth off after dropping discoverability. Otherwise, if
 * gsm.default.esn is "TRUE", it broadcasts a request to read stored factory data with READ_TYPE 0
 * and INDEX 27. mContext is saved in onReceive so that ReadNvFactoryData can send that broadcast.
 */
package com.android.samsungtest.FactoryTest;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

public class FactoryModeInitialSettingBroadcastReceiver extends BroadcastReceiver {

	private final String IMSI_key = "ril.IMSI";
	private final String FACTORYMODE_KEY = "999999999999999";
	private Context mContext;

	@Override
	public void onReceive (Context context, Intent intent) {

        mContext = context;
		Log.i ("FactoryModeInitialSetting", "Intent:" + intent.getAction());

		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){

			// Esn is only logged; the branch below reads the property again.
			String Esn = SystemProperties.get("gsm.default.esn", "Unknown");
			Log.i ("FactoryModeInitialSetting", "gsm.default.esn_isTestMode "+ Esn);

			// The IMSI check takes precedence, so at most one of the two steps runs per boot.
			if(SystemProperties.get(IMSI_key).equals(FACTORYMODE_KEY)){
        		Log.i ("FactoryModeInitialSetting", "This time is factory mode(IMSI is "+ FACTORYMODE_KEY +")");
				factoryInitialSettings ();
			} else if(SystemProperties.get("gsm.default.esn", "Unknown").equals("TRUE")) {
				Log.i ("FactoryModeInitialSetting", "ReadNvFactoryData");
				ReadNvFactoryData();
			}
		}
	}


	private void factoryInitialSettings () {
		/* bluetooth off */
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Nothing happens when the adapter is already off. Otherwise the scan mode is set to
		// connectable-only before disabling, so the device stops being discoverable first.
		if (btAdapter.isEnabled()) {
			btAdapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
			Log.i ("FactoryModeInitialSetting", "BT's visibility is changed off");
			btAdapter.disable();
			Log.i ("FactoryModeInitialSetting", "BT is changed off");
		}

	}
	/**
	 * Uses mContext, so it only works after onReceive has stored the context.
	 */
	private void ReadNvFactoryData(){
		Intent readnvdata = new Intent("com.android.samsungtest.SendGetResultToRil");
		readnvdata.putExtra("READ_TYPE","0");
		readnvdata.putExtra("INDEX","27");
		mContext.sendBroadcast(readnvdata);

	}

}
