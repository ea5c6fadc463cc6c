/*
 * Reads one accelerometer sample, sends it to the radio layer as a factory-test packet, then stops
 * itself. Each start re-registers a listener at the fastest rate and resets two flags. The first
 * event is skipped. The second is scaled, turned into three four-character ASCII fields and
 * written as the default phone's raw OEM request, after which the service stops. Any event
 * arriving after the send unregisters the listener and stops the service again, and onDestroy also
 * unregisters it.
 */
package com.android.samsungtest.RilSupport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import stubs.telephony.Phone;
import stubs.telephony.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SensorReadingService extends Service {
	private String TAG = "SensorReadingService";
	private Sensor mSensor;
	private SensorManager mSensorManager;
	handlersensor mSensorListner;
	/**
	 * isFirstTime drops the first reading; isSendToRil marks that one packet has already gone out.
	 */
	private boolean isSendToRil, isFirstTime;
	private Phone phone 		= null;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i (TAG, "onCreate");
	}
	
	private void initSensor (int arg){
		Log.i (TAG, "initSensor");
		isSendToRil 	= false;
		isFirstTime 	= true;
		mSensorManager = (SensorManager)getSystemService (Context.SENSOR_SERVICE);
		// Removing the previous listener first keeps a repeated start from leaving two listeners
		// registered.
		if (mSensorListner != null) mSensorManager.unregisterListener (mSensorListner);
		mSensorListner = new handlersensor ();
		
		Log.i (TAG, "GSensor registration");
		
		mSensor = mSensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener (mSensorListner, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i (TAG, "onStart");
		initSensor (100);
	}
	
	@Override
	public void onDestroy() {
		Log.d (TAG, "onDestroy");
		mSensorManager.unregisterListener (mSensorListner);
		Log.d (TAG, "unregisterLigntSensor");
	}
	
	private class handlersensor implements SensorEventListener{
		@Override
		public void onAccuracyChanged (Sensor sensor, int accuracy){
			
		}

		@Override
		public void onSensorChanged (SensorEvent event){
			Log.d (TAG, "onSensorChanged");
			switch(event.sensor.getType ()){
			case Sensor.TYPE_ACCELEROMETER:

				Log.i (TAG, "TYPE_ACCELEROMETER");
								
				// The first event after registration is ignored, so the value sent comes from the
				// second one.
				if(isFirstTime){
					isFirstTime= false;
					Log.d (TAG, "first time values -skipping");
					return;
				}
				
				if(isSendToRil){

					// Events can still arrive between stopSelf() and onDestroy(), so a later event
					// unregisters and stops again instead of sending a second packet.
					mSensorManager.unregisterListener (mSensorListner);
					Log.d (TAG, "unregisterListener - again called");
					SensorReadingService.this.stopSelf ();
				}else{

					updateAcceleratorSensorValue (event.values);
					isSendToRil= true;
					return;
				}
				break;
			default:
				break;
			}
		}
		
		private void updateAcceleratorSensorValue(float[] values){
			int data[]					= new int[3];
			int m_Rev_Convert 			= 24;
			// Each axis is multiplied by 24 and truncated toward zero by the int cast, then X and
			// Z are negated; values {0.5, -9.81, 9.81} give 12, -235 and 235 before negation, so
			// data becomes {-12, -235, -235}.
			data [0] 					= -(int)(values[0] * m_Rev_Convert);
			data [1] 					= (int)(values[1]* m_Rev_Convert);
			data [2] 					= -(int)(values[2]* m_Rev_Convert);
			
			Log.i (TAG, "data[0] is : "+ data[0] + " data[1] is : "+ data[1] + " data[2] is : "+ data [2]);
			sendToRil (data [0],data[1],data[2]);
			Log.i (TAG, "Killing self");
			SensorReadingService.this.stopSelf ();
		}
		
		private void sendToRil(int x, int y, int z){
			Log.d (TAG, "sending to Ril");
			phone				= PhoneFactory.getDefaultPhone ();
			Log.i (TAG, "SendData to GSensor X,Y,Z");		
			byte[] data     	= setEndModeData (x, y, z);
				    // A null packet comes only from a write failure in setEndModeData, and nothing
				    // is sent then.
				    if (data != null){
				    Log.d (TAG, "SendData to Ril :" + Arrays.toString (data));
						phone.invokeOemRilRequestRaw (data, null);
		    }
	    }
	    
	    // Packs the last three decimal digits into four ASCII bytes, lowest digit first,
	    // with a leading '-' for negative values and spaces in place of leading zeros.
	    private byte[] packIntegerToAsciiArray(int rawData) {
	    	Log.d (TAG, "packIntegerToAsciiArray");
	    	int data = 0;
	    	byte[] asciiArray;
	    	Integer dataUnit;
	    	boolean isNegative = false;
	    	boolean firstDigitSet 		= false;

	    	if (rawData < 0) {
	    		isNegative = true;
	    		data = Math.abs (rawData);
	    	} else {
	    		data = rawData;
	    	}
	    	asciiArray = new byte[4];
	    	dataUnit = data % 10;
	    	asciiArray[0] = dataUnit.byteValue ();
	    	data /= 10;
	    	dataUnit = data % 10;
	    	asciiArray[1] = dataUnit.byteValue ();
	    	data /= 10;
	    	dataUnit = data % 10;
	    	asciiArray[2] = dataUnit.byteValue ();

			// Up to here, indexes 0 to 2 hold the ones, tens and hundreds as plain values. The
			// sign goes in the leftmost free position: -235 gives "-235", -12 gives " -12", -5
			// gives "  -5", and 235 gives " 235". Once the sign or a non-zero hundreds digit is
			// placed, firstDigitSet makes a zero tens digit print as '0', so 105 gives " 105".
			if(asciiArray[2] > 0 && isNegative){
				isNegative = false;
				dataUnit = (int)'-';
				firstDigitSet = true;
			}else
			{
				dataUnit = (int)' ';
			}

			asciiArray[3] = dataUnit.byteValue ();

			if(asciiArray[1] > 0 && isNegative){
				isNegative = false;
				dataUnit = (int)'-';
				firstDigitSet = true;
			}else
				if(asciiArray[1] == 0 && isNegative || asciiArray[2] == 0 && !isNegative){
					dataUnit = (int)' ';
				}else
				{
					dataUnit =  asciiArray[2] + '0';
					firstDigitSet = true;
				}
			asciiArray[2] = dataUnit.byteValue ();

			if(isNegative){
				dataUnit = (int)'-';
			}else
				if(!firstDigitSet && asciiArray[1] == 0){
					dataUnit = (int)' ';
				}else
				{
					dataUnit = asciiArray[1] + '0';
				}

			asciiArray[1] = dataUnit.byteValue ();
			// The ones digit is always printed, so zero comes out as "   0".
			asciiArray[0] = (byte) (asciiArray[0] + '0');
			return asciiArray;
		}
	    
	    private byte[] setEndModeData(int x, int y, int z){
	    	ByteArrayOutputStream bos;
	    	DataOutputStream dos;
	    	byte factorycommand = 0x11;
	    	byte fileSize 		= 0xf;
	    	byte endMode   		= 0x3;
	    	byte sData[] 		= null;
	    	bos 				= new ByteArrayOutputStream ();
	    	dos 				= new DataOutputStream (bos);
	    	byte xValue[] 		= packIntegerToAsciiArray (x);
	    	byte yValue[] 		= packIntegerToAsciiArray (y);
	    	byte zValue[] 		= packIntegerToAsciiArray (z);
			try{
				dos.writeByte (factorycommand);
				dos.writeByte (endMode);
				dos.writeByte (fileSize);
				// Each field is written from index 3 down to 0, so its characters go out most
				// significant first, in reading order.
				dos.writeByte(xValue[3]);
				dos.writeByte(xValue[2]);
				dos.writeByte(xValue[1]);
				dos.writeByte(xValue[0]);
				dos.writeByte(yValue[3]);
				dos.writeByte(yValue[2]);
				dos.writeByte(yValue[1]);
				dos.writeByte(yValue[0]);
				dos.writeByte(zValue[3]);
				dos.writeByte(zValue[2]);
				dos.writeByte(zValue[1]);
				dos.writeByte(zValue[0]);


				Log.i (TAG, "xValue : "+(char)xValue[3]+""+(char)xValue[2]+""+(char)xValue[1]+""+(char)xValue[0]+"" +
						"\nyValue : "+(char)yValue[3]+""+(char)yValue[2]+""+(char)yValue[1]+""+(char)yValue[0]+"" +
						"\nzValue : "+(char)zValue[3]+""+(char)zValue[2]+""+(char)zValue[1]+""+(char)zValue[0]+"" +
						"\n");
				
			}catch (IOException e){
				return sData;
			}
			sData = bos.toByteArray ();
			return sData;
		}
    }
}
