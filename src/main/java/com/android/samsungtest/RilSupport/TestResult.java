/*
 * Shows 20 factory test IDs with their names and pass/fail state, built from the byte array in the
 * launching intent's "test_result" extra. The constructor fills testArray with the IDs. init()
 * then seeds two TreeMaps keyed by those IDs, taking names from items at the same index and
 * setting every result to "E". setTestResult_to_map merges (ID, result) byte pairs into the result
 * map and calls updateNVStatus_new, which renders both maps into the text view. onCreate must call
 * init() before merging, or every ID would be logged as deleted and dropped.
 */
package com.android.samsungtest.RilSupport;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.android.samsungtest.FactoryTest.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TestResult extends Activity {

	private String TAG = "TestResult";
	private TextView mTextView;
	private TextView mTextView1;
	private Map<Integer, String> testResultMap;
    private Map<Integer, String> testNameMap;
    private Phone phone = null;
    
    byte[] test_result_arr;
    
    private final int OEM_FUNCTION_ID_FACTORY = 0x11;
    
    private final int OEM_FACTORY_SET_PROCESS_TEST = 0x4;
    
    private final int IPC_FACTORY_AUTO_CDMA_COMMAND_LENGTH = 5;

    String [] items = { "SMD function", "PBA Test", "RF CAL", "FINAL Test", "WLAN", "IMEI Write", "Magnetic Sensor", "2nd RSSI",
    		"Simple Test", "Call", "Bluetooth", "SDcard", "(L)Speaker", "(R)Speaker", "Call", "Ear", "Ear Key", "TSP Test", "Battery Test", "USB Path"};//row 20
    
    /**
     * Test IDs paired by index with items, so ID 1 gets "SMD function" and ID 38 gets "USB Path";
     * init() relies on both arrays having 20 entries.
     */
    public int[] testArray = new int[20];
    public int[] testArray_new = new int[60];
    public String[] passResult_new = new String[60];
	public String failText = "F";
	public String nullText = "";
	
	public TestResult() {
	
		testArray[0]=1;
		testArray[1]=4;
		testArray[2]=7;
		testArray[3]=11;
		testArray[4]=14;
		testArray[5]=16;
		testArray[6]=19;
		testArray[7]=20;
		testArray[8]=21;
		testArray[9]=22;
		testArray[10]=23;
		testArray[11]=24;
		testArray[12]=25;
		testArray[13]=26;
		testArray[14]=29;
		testArray[15]=32;
		testArray[16]=33;
		testArray[17]=34;
		testArray[18]=35;
		testArray[19]=38;
    };//row 20
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fat_status);
		mTextView = (TextView) findViewById(R.id.view_status);
		mTextView.setVisibility(View.VISIBLE);
		mTextView1 = (TextView) findViewById(R.id.view_status1);
		mTextView1.setVisibility(View.VISIBLE);

		Log.i(TAG, "OnCreate");
		
		init();
		test_result_arr = getIntent().getByteArrayExtra("test_result");  
		
		setTestResult_to_map(test_result_arr);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		Log.i(TAG, "OnResume");

	}

	private void init() {
		testResultMap = new TreeMap<Integer, String>();
		testNameMap = new TreeMap<Integer, String>();
		
		for(int i = 0; i < 20; i++){
		
			testResultMap.put(testArray[i], "E");
			testNameMap.put(testArray[i], items[i]);
		}
	}
	
	public void setTestResult_to_map(byte[] buf){
	
		/* Pairs of (test ID, result) read from the end of the buffer */
		int last = (buf == null) ? -2 : Math.min(118, (buf.length / 2 - 1) * 2);
		// last is the even index of the final whole pair, capped at 118 (60 pairs). A 7-byte
		// buffer gives 7/2=3 and (3-1)*2=4, so the pairs at 4, 2 and 0 are read and the odd
		// trailing byte is ignored. A null, empty or 1-byte buffer gives -2, and the loop does not
		// run.
		for(int j = last; j > -1; j-=2)
		{
			String result = result_to_string(buf[j+1]);
			
			// Merge rule: an "E" result is skipped and an ID not in the map is dropped. An "E"
			// entry takes any result, an "F" entry can only become "P", and a "P" entry never
			// changes. So when one ID has both F and P in the buffer, P wins in either order.
			if(result.equals("E") ==false){
			String result_now = testResultMap.get((int)buf[j]);
			if(result_now !=null)
			{
			if(result_now.equals("E")){
			
			Log.e(TAG, "setTestResult_to_map   E  : " + buf[j] + "...  result  = " + result);
			testResultMap.put((int)buf[j], result);
			}
			else if(result_now.equals("F")){
			if(result.equals("P")) {
			testResultMap.put((int)buf[j], result);
			Log.e(TAG, "setTestResult_to_map   F  : " + buf[j] + "...  result  = " + result);
			}
			else Log.e(TAG, "setTestResult_to_map   F  : " + buf[j] + "...  Already Fail");
			}
			else Log.e(TAG, "setTestResult_to_map   Already Pass : " + buf[j]);
			}
			else Log.e(TAG, "setTestResult_to_map delete Test ID : " + buf[j]);
			}
		}

		updateNVStatus_new();
		
	};
	
	/**
	 * Only the ASCII bytes 'P' and 'F' map to themselves; any other byte, 0 included, becomes "E",
	 * which the merge then ignores.
	 */
	public String result_to_string(byte buf){
		
		String result;
		
		if(buf == 'P') result = "P";
		else if(buf == 'F') result = "F";
		else result = "E";
		
		Log.e(TAG, "result_to_string() buf = " + buf + " ==>  result = " + result);
		
		return result;
		
	};
	
	public void updateNVStatus_new()
	{
		String status = "";
		String testResult = "HIST_NV LIST";
		
		
		mTextView1.setText(testResult);
		Set<Integer> set = testResultMap.keySet();
		Iterator<Integer> iter = set.iterator();
		// Both TreeMaps iterate in ascending key order over the same key set, so stepping them
		// together pairs each ID with its own name; this holds only while init() fills both from
		// the same IDs.
		Iterator<Map.Entry<Integer,String>> iter_name  =testNameMap.entrySet().iterator();
		
		while(iter.hasNext())
		{		
			int keycode = iter.next().intValue();
			Map.Entry entry_name = iter_name.next();
			
			// A row reads, for example, "[1] SMD function : P".
			status += "[" + keycode + "] " + entry_name.getValue() + " : " + testResultMap.get(keycode) + "\n";
		};
		status += nullText + "\n";
		
		
		mTextView.setSingleLine(false);
		mTextView.setText(status);
		mTextView.setVisibility(View.VISIBLE);	
	};
	
}
