/*
 * Handles secret-code broadcasts and picks an action from the host part of the code URI. One code
 * sets gsm.default.esn to "TRUE", which is the flag the boot receivers check. It then requests the
 * same factory data read (READ_TYPE 0, INDEX 27) and re-broadcasts another secret code. The code
 * "80" opens the touch_noise activity.
 */
package com.android.samsungtest.FactoryTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

import com.android.samsungtest.EtcTest.touch_noise;

public class FactoryModeKeyStringBroadcastReceiver extends BroadcastReceiver {

    /**
     * Despite its name, this key is the gsm.default.esn property, not ril.IMSI.
     */
    private final String IMSI_key = "gsm.default.esn";
    private final String FACTORYMODE_KEY = "TRUE";


    @Override
    public void onReceive(Context context, Intent intent) {

        // Only used by the "80" branch.
        Intent intent1 = new Intent();

        Log.e("onReceive", "Intent:" + intent.getAction());
        if (intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {

            String dataString = intent.getData().getHost();

            if(dataString.equals("46744674")) {
                // Persisting the flag makes the boot receivers take their "TRUE" branch on later
                // boots.
                SystemProperties.set(IMSI_key,FACTORYMODE_KEY);
		        Intent readnvdata = new Intent("com.android.samsungtest.SendGetResultToRil");		
        		readnvdata.putExtra("READ_TYPE","0");
		        readnvdata.putExtra("INDEX","27");
		        context.sendBroadcast(readnvdata); 
		        Intent MenuSmsIntent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://$$15"));
                context.sendBroadcast(MenuSmsIntent);
                Log.i("FactoryModeKeyStringReceiver", "IMSI value is changed");
                Log.i("FactoryModeKeyStringReceiver", IMSI_key);
            } else if (dataString.equals("80")) {
                Log.i("FactoryModeKeyStringReceiver", "80 is runable");
                intent1.setClass(context, touch_noise.class);
                // Starting an activity from a receiver's context, which is not an Activity, needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }

        }

    }
}
