/*
 * Gives a test screen two radio groups that route the UART and USB lines by writing "PDA" or
 * "MODEM" to sysfs switch nodes, and stores each choice in private shared preferences. When
 * started with the string extra USBPATH_TEST_START it runs in test mode: the UART controls and the
 * sideloading option are hidden, USB selections are counted, and leaving with a double back press
 * returns result code 208 once both USB modes have been chosen. onResume writes OFF to the tool
 * launcher node and reloads the button states from the switch nodes, and onPause writes ON again.
 * A bright-screen wake lock is held while the screen is in front.
 */
package com.android.samsungtest.FactoryTest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class PhoneUtil extends Activity {
    private final String	UART_PATH		= "/sys/class/sec/switch/uart_sel";
    private final String	USB_PATH		= "/sys/class/sec/switch/usb_sel";
    private final String TlEnablerPathtest = "/sys/class/sec/switch/tool_launcher";

    /**
     * These arrays are written to the switch nodes as they stand, so each write carries the mode
     * name followed by one zero byte.
     */
    private final byte[]	pda	= {'P', 'D', 'A', 0};
    private final byte[]	modem={'M', 'O', 'D', 'E', 'M', 0};
    private RadioGroup	mUartRadioGroup;
    private RadioGroup	mUsbRadioGroup;
    private Context		mContext;

    private String LOG_TAG = "Phone_util";
    private int mPrevKey;
    private long mPrevTime;
    private int mCurrKey;
    private long mCurrTime;
    private String mFactoryTestApp = null;
    /**
     * The counters only grow in test mode and are never reset, so they cover the whole life of
     * this activity instance.
     */
    private int mModemCount= 0, mPdaCount = 0, mSideloadingCount = 0;
    /**
     * Holds the last counted USB mode; picking the same mode again adds nothing to its counter
     * until a different mode has been counted in between.
     */
    private String mFlag = null;
    PowerManager pm;
    PowerManager.WakeLock wl;
    private final int NEVER_TIMEOUT = -1; 

    /**
     * Both radio groups are wired up here before any state is loaded; the button states come from
     * the switch nodes in onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
	
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.phoneutil);
        mFactoryTestApp = getIntent().getStringExtra("USBPATH_TEST_START");
        
        if(mFactoryTestApp != null) {
        }
        Log.e(LOG_TAG,"mFactoryTestApp =" + mFactoryTestApp);
        
	 Log.e(LOG_TAG,"mModemCount : " + mModemCount+"||||"+"mPdaCount : " + mPdaCount+"|||"+"mSideloadingCount : " + mSideloadingCount);
        
        
        mUartRadioGroup = (RadioGroup)findViewById(R.id.uart);

	  pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	  // This screen-bright lock is released by a double back press or in onPause, and taken
	  // again in onResume.
	  wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PhoneUtil");
		if(!wl.isHeld()) {
			Log.e("PhoneUtil","WakeLock acquire");
			wl.acquire();
		}

	mPrevKey = 0;
	mPrevTime = 0;
	mCurrKey = 0;
	mCurrTime = 0;
	
        mUartRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.uart_modem)
                {
                    try {
                        changeUart("MODEM");
                        // The preference is written only after changeUart returns. If the node
                        // cannot be opened, the exception skips this line, but a failed write is
                        // caught inside changeUart and the preference is still stored.
                        setProperty("persist.uart", "modem");
                    } catch (Exception e) {
                        System.err.println(e);
                    }
                }
                else if (checkedId == R.id.uart_pda)
                {
                    try {
                        changeUart("PDA");
                        setProperty("persist.uart", "pda");
                    } catch (Exception e) {
                        System.err.println(e);
                    }
                }
            }
        });

        mUsbRadioGroup = (RadioGroup)findViewById(R.id.usb);
        mUsbRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.usb_modem)
                {
			// A switch to modem is counted only in test mode and only when the last counted mode
			// was different; for example, choosing pda, modem, modem gives one modem count.
			if(mFlag != "modem") {
				if(mFactoryTestApp != null) {
		                		mModemCount++;
					mFlag = "modem";
					}	
		      }

                    try {
                        changeUsb("MODEM");
                        setProperty("persist.usb", "modem");
                    } catch (Exception e) {
                        System.err.println(e);
                    }
                }
                else if (checkedId == R.id.usb_pda)
                {
			if(mFlag != "pda") {
				if(mFactoryTestApp != null) {
					mPdaCount++;
					mFlag = "pda";
					}
			}

                    try {
                        changeUsb("PDA");
                        setProperty("persist.usb", "pda");
                    } catch (Exception e) {
                        System.err.println(e);
                    }
                }
		else if(checkedId == R.id.sideloading)
		{
			// Sideloading only updates the counters; nothing is written to a switch node or to the
			// preferences.
			if(mFactoryTestApp != null) {
				if(mFlag != "sideloading") {
					mSideloadingCount++;
					mFlag = "sideloading";
				}
			}
		}
            }
        });
	  
	 // In test mode only USB modem and PDA stay selectable, which are the two counters the back
	 // key checks.
	 if(mFactoryTestApp != null) {
	 Log.e(LOG_TAG,"mFactoryTestApp is not null");

	 TextView mUartName = (TextView)findViewById(R.id.uart_name);
		mUartName.setVisibility(View.GONE);
		mUartRadioGroup.setVisibility(View.GONE);

		RadioButton sideloading = (RadioButton)mUsbRadioGroup.findViewById(R.id.sideloading);
		sideloading.setVisibility(View.GONE);

	}


	 
        Log.i(LOG_TAG, "calling intialsetting");
    }

	 @Override
	protected void onResume()
	{
 		super.onResume();
		  try {
 		  changeToolLauncherTest(false);
 		  } catch (Exception e) {
 			  System.err.println(e);
 		  }
	       // Checking buttons inside initialSetting fires the listeners above whenever the
	       // selection changes, so the value read is written back to the node and, in test mode,
	       // can be counted.
	       initialSetting(mUartRadioGroup, mUsbRadioGroup);
		if(!wl.isHeld()) {
			wl.acquire();
		}
	}

    private	void initialSetting(RadioGroup uart, RadioGroup usb)
    {   
        // The stored preferences are only logged. The buttons follow what the sysfs nodes report;
        // a node that cannot be opened leaves its buttons as they are.
        String uartString = getProperty("persist.uart");
        Log.i(LOG_TAG, "uart string = "+uartString);
        readAndSetUartValue();
       
        String usbString = getProperty("persist.usb");
       Log.i(LOG_TAG, "usbString  = "+usbString);
       readAndSetUsbValue();
        
    }
    @Override	  
    public void onPause()
    {
        super.onPause();
        

		if(wl.isHeld()) {
			Log.e("PhoneUtil","WakeLock release");
			wl.release();
		}

        	
        Log.e("PhoneUtil","onPause");
        
	  try {
		// This runs after the wake lock is released; if the node cannot be opened, the exception
		// is printed and the pause goes on.
		changeToolLauncherTest(true);
		} catch (Exception e) {
			System.err.println(e);
		}

	  
        
    }
    /**
     * Every key press is consumed by returning true, so a single back press does not close the
     * screen; only the second of two quick back presses finishes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	mCurrKey = keyCode;
    	mCurrTime = event.getEventTime();
    	// Because of the short-circuit, BackKeyCheck runs only for back keys, so the stored
    	// previous key is always back or still zero.
    	if (keyCode == KeyEvent.KEYCODE_BACK &&	BackKeyCheck()==true) {
    		// Repeat and long-press events from the second press are ignored.
    		if(event.getRepeatCount() <= 0 && !event.isLongPress())
    		{
		 	 Log.e(LOG_TAG, "KEYCODE : This is back_key");
 		Log.e(LOG_TAG,"mModemCount : " + mModemCount+"||||"+"mPdaCount : " + mPdaCount+"|||"+"mSideloadingCount : " + mSideloadingCount);
    		        
 		    	// Result 208 is set only in test mode after both USB modes have been counted at
 		    	// least once; otherwise the activity finishes with the default result.
 		    	if(mModemCount>=1 && mPdaCount >= 1)
 		    	{ 
 		    		if(mFactoryTestApp != null) {
 		    			setResult(208);  
 	    			}
 		    	} 
		    if(wl.isHeld()) {
			    Log.e("PhoneUtil","WakeLock release");
			    wl.release();
		    }
    		  finish();
    		} 
    	}
    	return true;
    }

	// True when back is pressed twice within 100-500 ms
	public boolean BackKeyCheck()
	{
		// For example, a back press at 1000 ms finds no earlier press, returns false and stores
		// 1000. A press at 1300 then gives 300 and returns true, while a press at 1600 instead
		// gives 600, returns false and becomes the new earlier press. On true the earlier press is
		// kept.
		if(mPrevKey == KeyEvent.KEYCODE_BACK &&
				mPrevTime != 0 &&
				(mCurrTime - mPrevTime) > 100 &&
				(mCurrTime - mPrevTime) < 500) {
			return true;
		} else {
			mPrevKey = mCurrKey;
			mPrevTime = mCurrTime;
		}
		return false;
	}
    private void setProperty(String key, String value)
    {
        SharedPreferences settings = mContext.getSharedPreferences("phoneutil.preferences_name", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getProperty(String key)
    {
        SharedPreferences settings = mContext.getSharedPreferences("phoneutil.preferences_name", MODE_PRIVATE);

        // Returns "0" when the key has never been stored.
        return settings.getString(key, "0");
        
    }

    /**
     * The node is opened outside the try, so a failure to open it goes to the caller, while write
     * errors are only printed; a string other than PDA or MODEM writes nothing.
     */
    private void changeUart(String uart) throws IOException
    {
        FileOutputStream out = new FileOutputStream(UART_PATH);
        
        try {
            if (uart.equals("PDA")) {
                out.write(pda);
                
            } else if(uart.equals("MODEM")) {
                out.write(modem);
               
            }
        } 
        catch(Exception e)
        { 
        	e.printStackTrace();
        } 
        finally
        {
            out.close();
        }
    }
    /**
     * Follows the same pattern as changeUart, but for the USB node.
     */
    private void changeUsb(String usb) throws IOException
    {
        FileOutputStream out = new FileOutputStream(USB_PATH);
        
        try
        {
            if (usb.equals("PDA"))
            {
                out.write(pda); 
                
            } 
            else if (usb.equals("MODEM"))
            {
                out.write(modem);
                
            }
        }catch(Exception e){ 
        	e.printStackTrace();
        }finally{
            out.close();
        }
    }
    
    
    /**
     * The node is opened before the try, so a failure to open it throws to onResume or onPause,
     * which print it.
     */
    private void changeToolLauncherTest( boolean bTlauncher ) throws IOException
  {
  	


     File outFile = new File(TlEnablerPathtest);
  	FileWriter fwriter = new FileWriter(outFile);
  	
  	
	try
  	 {
  	 	if (bTlauncher)
  	 	{
  	     		fwriter.write ("ON");
  			fwriter.close();
  	 	}
  	        else
  	        {
  			fwriter.write ("OFF");	
  			fwriter.close();
  	        }
  	 }
  	 catch(Exception e)
  	 {
		 e.printStackTrace();
  	 }
  	 finally
  	 {
  		 fwriter.close();
  	 }
  	}
    /**
     * Reads at most 100 bytes once and turns the whole buffer into a String, so unread bytes
     * appear as zero characters; matching uses indexOf, so this padding and any trailing newline
     * do not stop a match.
     */
    private void readAndSetUartValue()    {
        byte[] buffer = new byte[100];
    	InputStream in = null;
    	String content = null;
		     	        	
    	try
    	{
    		in = new FileInputStream(new File(UART_PATH));
    	}
    	catch (FileNotFoundException e)
    	{
    		e.printStackTrace();
    		Log.e("", "IOException : " + e);
    		return;
    	}
		        	
    	try
    	{
    		if(in.read(buffer) != 0)
    		{
	    	content = new String(buffer);
	      	Log.e(LOG_TAG, "read version : " + content);
	     }
    	     
	 else{
	        content = new String("reda fail..............");
	        Log.e(LOG_TAG, "what's the problem !!!!!!!!!!!!!!!!!!!!");
	     }
	     in.close();
	 }

        catch (IOException e)
        {
        	e.printStackTrace();
        	Log.e("Phoneutil", "IOException : " + e);
        }
    	Log.i(LOG_TAG, "value of file for uart  "+content);
        String pdaString=new String("PDA");
        pdaString.trim();
        String modemString=new String("MODEM");
        modemString.trim();
        content.trim();
        
        // PDA is tested first, so content holding both names selects PDA. A match also rewrites
        // the preference, and unrecognised content leaves both the buttons and the preference
        // unchanged.
        if(content.indexOf(pdaString)!= -1)
        {
        	Log.e(LOG_TAG, "setting pda  readAndSetUartValue");
        	mUartRadioGroup.check(R.id.uart_pda);
        	setProperty("persist.uart", "pda");
        }
        else if(content.indexOf(modemString)!=-1)
        {
        	
        	Log.e(LOG_TAG, "else modem readAndSetUartValue");
        	mUartRadioGroup.check(R.id.uart_modem);
        	setProperty("persist.uart", "modem");
        }
        else
        {
        	Log.e(LOG_TAG, "Error not reading properly from UART file");
        }
    }
    
    /**
     * Mirrors readAndSetUartValue for the USB node, checking the USB buttons and the persist.usb
     * preference.
     */
    private void readAndSetUsbValue()
    {
        byte[] buffer = new byte[100];
    	String content = null;
    	FileInputStream inUsb=null;
    	try
    	{
    		inUsb = new FileInputStream(new File(USB_PATH));
    	}
    	catch (FileNotFoundException e)
    	{
   
    	Log.e(LOG_TAG, "file not found ex readAndSetUsbValue");
    			e.printStackTrace();
        	Log.e("Phoneutil", "IOException : " + e);
        	return;
    	}
    	try
    	{
    		if(inUsb.read(buffer) != 0)
    		{
        	content = new String(buffer);
           	Log.e(LOG_TAG, "read version : " + content);
    		}
    		else
    		{
         content = new String("reda fail..............");
         Log.e("Phoneutil", "what's the problem !!!!!!!!!!!!!!!!!!!!");
         }
    		inUsb.close();

    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    		Log.e(LOG_TAG, "IOException : " + e);
    	}
		
    	Log.i(LOG_TAG, "value of file for usb  "+content);
    String pdaString=new String("PDA");
    pdaString.trim();
    String modemString=new String("MODEM");
    modemString.trim();
    content.trim();
    
    if(content.indexOf(pdaString)!= -1)
    {
    	Log.e(LOG_TAG, "setting pda");
    	mUsbRadioGroup.check(R.id.usb_pda);
    	setProperty("persist.usb", "pda");
    }
    else if(content.indexOf(modemString)!=-1)
    {
    
    Log.e(LOG_TAG, "I/O Error in readAndSetUsbValue");
    	mUsbRadioGroup.check(R.id.usb_modem);
    	setProperty("persist.usb", "modem");
    }
    else
    {
    	Log.e(LOG_TAG, "Error not reading properly from USB file");
    }
    }
}
