/*
 * Handles factory-test broadcasts that switch Wi-Fi on, switch it off or ask for its status. Each
 * is answered to the radio layer with a four-byte acknowledgement sent as the default phone's raw
 * OEM request. The on and off requests record a mode in a static field and start a shared
 * one-second timer whose onFinish sends the acknowledgement, so that reply comes a second after
 * the request. Status is answered at once from the adapter's current state. Wi-Fi test responses
 * broadcast by the WLAN test app are forwarded to the radio unchanged.
 */
package com.android.samsungtest.FactoryTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.util.Log;

import stubs.telephony.Phone;
import stubs.telephony.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WifiTestBroadcastReceiver extends BroadcastReceiver {
	private final byte FACTORY_TEST = (byte) 0x11;

	private static Context mContext;

	/**
	 * Set to 1 after a switch-on request and 2 after a switch-off; it is static because the timer
	 * reads it after this receiver call has returned.
	 */
	private static byte mMode = 0;

	/**
	 * Created once and shared by both requests; with a 1000 ms total and a 1000 ms tick, onTick
	 * does no work and onFinish fires after one second.
	 */
	private static CheckCount mCounter = null;


	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context.getApplicationContext();
		
		if (intent.getAction().equals("com.android.samsungtest.FactoryTest.WIFION")) {
			HostRequestWIFION(mContext);
		} else if (intent.getAction().equals("com.android.samsungtest.FactoryTest.WIFISTATUS")) {
			HostRequestWIFISTATUS(mContext);
		} else if (intent.getAction().equals("com.android.samsungtest.FactoryTest.WIFIOFF")) {
			HostRequestWIFIOFF(mContext);
		} else if (intent.getAction().equals("com.sec.android.app.wlantest.WIFI_TEST_RESPONSE")) {
			Phone phone = PhoneFactory.getDefaultPhone();
			byte[] data = intent.getByteArrayExtra("S_DATA");			
			Log.d("WifiTestBroadcastReceiver", "BROADCAST_SEC_WLAN_TEST_RESP");
			if (phone == null) {
				try {
					phone = PhoneFactory.getDefaultPhone();
					Log.e("WLAN", "Got Phone Instance!");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (phone == null) { 
				Log.e("WLAN", "Not able to get the Phone Instance!!!");
			} else {
				// The "S_DATA" bytes are forwarded unchanged.
				phone.invokeOemRilRequestRaw(data, null);
			}
		}
	}


	// Turn on the WIFI and acknowledge when the timer finishes.
	private synchronized void HostRequestWIFION(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiManager.setWifiEnabled(true);

		if (mCounter == null) {
			mCounter = new CheckCount(1000, 1000);
		}
		mCounter.start();
		
		mMode = 1;
	}

	/**
	 * Verify the Status of the WIFI
	 * @param context
	 */
	private synchronized void HostRequestWIFISTATUS(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		byte Result = 0;

		// Result is 1 when the adapter reports Wi-Fi enabled, otherwise 0.
		if (mWifiManager.isWifiEnabled()) {
			Result = 1;
		}
		sendAck(Result);
	}

	/**
	 * Turn off the WIFI and acknowledge when the timer finishes
	 * @param context
	 */
	private synchronized void HostRequestWIFIOFF(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiManager.setWifiEnabled(false);

		if (mCounter == null) {
			mCounter = new CheckCount(1000, 1000);
		}
		mCounter.start();
		
		mMode = 2;
	}

	/**
	 * Timer that sends the acknowledgement when it finishes
	 */
	public class CheckCount extends CountDownTimer {

		public CheckCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			byte Result = 0;
			
			// The result depends only on which request started the timer: 1 for either on or off,
			// and 0 if no request set the mode; the adapter is not queried.
			if (mMode == 1) {
				Result = 1;
			} else if (mMode == 2) {
				Result = 1;
			}

			sendAck(Result);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

	/**
	 * Sends the result to the RIL
	 * @param Result
	 */
	public void sendAck(byte Result) {
		Phone phone = PhoneFactory.getDefaultPhone();

		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);

		byte[] AckCommand = null;

		try {
			// The packet is FACTORY_TEST, two fixed bytes, then the result; write(int) keeps only
			// the low eight bits, so Result 1 becomes the byte 0x01 and the array is four bytes
			// long.
			dos.writeByte(FACTORY_TEST);
			dos.writeByte((byte) 0x10);
			dos.writeByte((byte) 0x04);
			dos.write(Result);
		} catch (IOException e) {
			e.printStackTrace();
		}

		AckCommand = bos.toByteArray();

		if (phone != null) {
			phone.invokeOemRilRequestRaw(AckCommand, null);
		} else {
			// With no phone, the acknowledgement is dropped after logging.
			log("phone is null ~~~~~~~~~~~~");
		}
	}

	private void log(String msg) {
		Log.e(WifiTestBroadcastReceiver.class.getSimpleName() + ".java", msg);
	}
}
