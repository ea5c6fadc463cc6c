/*
 * Receives broadcasts and, only for the action held in kernelPanicCiq, calls init() on the
 * panicParsing instance this receiver owns; any other action is just logged.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KernelPanicCiqBroadcastReceiver extends BroadcastReceiver {
	private final String kernelPanicCiq = "com.carrieriq.iqagent.SERVICE_STARTED";
	public panicParsing parse=new panicParsing();
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.i("onReceive", "Intent:"+intent.getAction());
		
		if(intent.getAction().equals(kernelPanicCiq))
		{
			parse.init();
		}
		
	}

}
