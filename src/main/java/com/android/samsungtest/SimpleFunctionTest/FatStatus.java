/*
 * Asks the modem for the stored factory test history through a raw OEM RIL request and lists the
 * answer. getDataFromRilFactory sends a four-byte command with a reply message aimed at
 * mInactivityHandler. Case 1 of the handler unpacks the reply into 60 (test ID, result) slots, and
 * updateNVStatus prints them with names from testNames. onCreate fills testNames after sending the
 * request; this works because the reply is handled on the main-thread handler, which cannot run
 * before onCreate returns.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import stubs.telephony.Phone;
import stubs.telephony.PhoneFactory;
import com.android.samsungtest.FactoryTest.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FatStatus extends Activity {

	private String TAG = "FATStatus";
	private TextView mTextView;
	private TextView mTextView1;
    private Phone phone = null;

    
    private final int OEM_FUNCTION_ID_FACTORY = 0x11;
    
    private final int OEM_FACTORY_GET_PROCESS_TEST = 0x5;
    
    private final int IPC_FACTORY_AUTO_CDMA_COMMAND_LENGTH = 4;
    
    private byte mode_ID;
    
	public String SimpleTest21 = "N";
	public int[] testArray = { 19,20,21,22,23,25,32,33,34,38,39};
	public String[] passResult = { "N", "N", "N", "N", "N", "N", "N", "N", "N", "N", "N"};
	/**
	 * Slot k holds the k-th (ID, result) pair of the reply, and an ID of 0 ends the printed list.
	 */
	public int[] testArray_new = new int[60];
	public String[] passResult_new = new String[60];
	/**
	 * Indexed by test ID, so printed IDs must lie from 0 to 59; IDs with no name here print as
	 * "null".
	 */
	public String[] testNames= new String[60];
	public String failText = "F";
	public String nullText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fat_status);
		mTextView = (TextView) findViewById(R.id.view_status);
		mTextView.setVisibility(View.VISIBLE);
		mTextView1 = (TextView) findViewById(R.id.view_status1);
		mTextView1.setVisibility(View.VISIBLE);

		Log.i(TAG, "OnCreate");
		
		phone = PhoneFactory.getDefaultPhone();
		
		// Gives the request's read type byte, 1.
		String FuncId = String.valueOf(1);
		getDataFromRilFactory(Byte.valueOf(FuncId));
		
		testNames[1] = "SMD \t\t\t\t\t\t\t\t\t\t\t";
		testNames[4] = "PBA \t\t\t\t\t\t\t\t\t\t\t\t";
		testNames[7] = "RF Cal \t\t\t\t\t\t\t\t\t\t";
		testNames[19] = "SD Card \t\t\t\t\t\t\t\t";
		testNames[21] = "Simple Test \t\t\t\t\t";
		testNames[22] = "PacketLoopback\t";
		testNames[23] = "BT \t\t\t\t\t\t\t\t\t\t\t\t";
		testNames[25] = "Speaker \t\t\t\t\t\t\t\t";
		testNames[27] = "Key Test \t\t\t\t\t\t\t\t";
		testNames[20] = "Secondary Test \t\t";
		testNames[29] = "Final \t\t\t\t\t\t\t\t\t\t\t";
		testNames[32] = "EarPhone \t\t\t\t\t\t";
		testNames[33] = "EarPhone Key \t\t";
		testNames[34] = "TSP Test \t\t\t\t\t\t\t\t";
		testNames[36] = "WIMAX_NETEST \t\t";
		testNames[38] = "Magnetic Sensor ";
		testNames[39] = "USB Path \t\t\t\t\t\t\t";
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		Log.i(TAG, "OnResume");

	}
	
	private void updateNVStatus() {
		String blank = "  ";
		String blank1;
		String status = "";
		String testResult = "Test Result";
		mTextView1.setText(testResult);

		// Rows print in reply order up to the first slot whose ID is 0, so a reply with no zero ID
		// fills all 60 rows.
		for (int k = 0; k < 60; k++) {


			if (testArray_new[k] == 0) {
				status += nullText + "\n";
				break;
			} else {
				Log.i(TAG, "updateNVStatus if ++++++");
				int m = (k + 1);
				// Row numbers 1 to 9 get two leading spaces and IDs up to 10 get two spaces inside
				// the brackets so the columns line up. Once m passes 9, blank stays empty for the
				// remaining rows. Slot 0 with ID 19 and "P" prints "  1 [19] SD Card ...P".
				if(m>9) blank="";
				blank1 = (testArray_new[k]>10) ? "" : "  ";
				status += blank + m + " [" + blank1 + testArray_new[k] + "] " + testNames[testArray_new[k]] + passResult_new[k] + "\n";
			}
		}
		
		mTextView.setSingleLine(false);
		mTextView.setText(status);
		mTextView.setVisibility(View.VISIBLE);	
	}

    protected Handler mInactivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                	Log.i(TAG, "Verify response incoming!!,Get data Done");
                	AsyncResult ar = (AsyncResult) msg.obj;
                	// An error or a null reply is only logged, and nothing is drawn.
                	if(ar.exception != null)
                	{
                		Log.i(TAG, "AsyncResult Exception Occur!!!");
                		break;
                	}
                	if(ar.result == null){
                		Log.i(TAG, "ar.result == NULL! - No answer for response");
                		break;
                	}
                	
                	byte[] buf = (byte[])ar.result;
                	
                	// The reply must hold at least 120 bytes, or 60 pairs. Each even index i holds
                	// an ID and i+1 holds its result, and both go into slot i/2. Bytes 19 and 'P'
                	// at indexes 0 and 1 put ID 19 with "P" in slot 0.
                	for(int i = 118; i > -1; i-=2)
                	{
                		
                			testArray_new[i/2] = buf[i];	
                	}
                	
                	for(int j = 118; j > -1; j-=2)
                	{
                		
                		// Only the ASCII bytes 'P' and 'F' count as results; any other byte
                		// becomes "N".
                		if(buf[j+1] == 'P')
                			{
                			passResult_new[j/2] = "P";
                			}
                		else if(buf[j+1] == 'F')
                			{
                				passResult_new[j/2] = "F";
                			}	
                		else
                			{
                				passResult_new[j/2] = "N";
                			}
                			
                	}
                	
                	if(mode_ID == 0) Log.e(TAG, "Test Result");
                	else if (mode_ID == 1) Log.e(TAG, "Test History");
                	
                	updateNVStatus();
                	break;
                }

                case 2:
                    // Each message 2 posts another one 200 ms later, so once one arrives it keeps
                    // repeating for as long as the handler exists, without changing any state.
                    if (mInactivityHandler != null) {
                        mInactivityHandler.sendEmptyMessageDelayed(2, 200);
                    }
                    break;

                default:
                    break;
            }
    	};
	};
	
	private void getDataFromRilFactory(byte read_type)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(bos);
    	
    	try {
			// The request holds function ID 0x11, sub-command 0x05, the length 4 (the total byte
			// count) and then the read type. For read type 1 the bytes are 11 05 04 01 in hex.
			dos.writeByte(OEM_FUNCTION_ID_FACTORY);
			dos.writeByte(OEM_FACTORY_GET_PROCESS_TEST);
			dos.writeByte(IPC_FACTORY_AUTO_CDMA_COMMAND_LENGTH);
			dos.writeByte(read_type);
		} catch (IOException e) {
			Log.e(TAG, "IOException while writing to stream");
		}
    	
    	Log.e(TAG, "getdatafromrilfactory");
    	
    	// phone must already be set, as onCreate does first; the reply returns as message 1 on
    	// mInactivityHandler with an AsyncResult in obj.
    	phone.invokeOemRilRequestRaw(bos.toByteArray(), mInactivityHandler.obtainMessage(1));
		
	}
		
}
