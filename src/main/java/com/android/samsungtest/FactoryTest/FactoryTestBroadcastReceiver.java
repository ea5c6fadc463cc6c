/*
 * Receives factory-test broadcasts and turns each one into a test action: it starts a test
 * activity or service, drives audio or Bluetooth directly, or queries a sensor and broadcasts the
 * result back. onReceive is the single entry point, and it branches first on the intent action and
 * then on a secondary key: the data URI host for secret-code intents, or the STATUS extra for the
 * magnetic test. The speaker test keeps its ringtone, timer and running flag in static fields so
 * that a later broadcast can stop what an earlier one started. The Bluetooth test and the MP3 copy
 * use instance state that onReceive fills in first, so those helpers depend on onReceive having
 * run.
 */
package com.android.samsungtest.FactoryTest;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import stubs.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.samsungtest.SimpleFunctionTest.LoopbackTest;
import com.android.samsungtest.SimpleFunctionTest.SFTest;
import com.android.samsungtest.SimpleFunctionTest.WLanRFTest;
import com.android.samsungtest.SimpleFunctionTest.button_grip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A receiver object can be created for each broadcast, so any state that must last from one
 * broadcast to the next is kept in the static fields.
 */
public class FactoryTestBroadcastReceiver extends BroadcastReceiver {
  /**
   * Set by speakerTestStart and cleared by speakerTestStop. The "$*" code uses it to decide
   * whether to start or stop, and the other speaker codes only stop when it is true.
   */
  private static boolean mSperkerTestRunningFlag = false;
  /**
   * Created fresh on each speaker start and cancelled on stop. It is static because the stop
   * usually arrives on a later broadcast.
   */
  private static Timer mTimer;
  /**
   * Cached on the first broadcast and reused after that, so that stop() reaches the same Ringtone
   * instance that the timer has been playing.
   */
  private static Ringtone mRingtone;
  /**
   * Filled in by onReceive on every broadcast and used later by the delayed Bluetooth runnables.
   * It is null when the platform has no Bluetooth adapter.
   */
  private BluetoothAdapter btAdapter;
  /**
   * The context of the current broadcast. The helper methods and the delayed runnables all rely on
   * it.
   */
  private Context mContext;
  private MediaPlayer mMediaPlayer;

  /**
   * Period in milliseconds between repeated ringtone play() calls in the speaker test.
   */
  private final int TIMER_DURATION = 1000;
  /**
   * Initial delay of zero, so the first ringtone play happens right away.
   */
  private final int NOW = 0;

  /**
   * Both handlers bind to the looper of the thread that creates the receiver, which is where the
   * delayed Bluetooth steps run. This one posts the step that makes the device discoverable.
   */
  private Handler mHandler = new Handler();
  /**
   * Posts the delayed adapter enable in the Bluetooth on path.
   */
  private Handler mHandlerBTOn = new Handler();
  /**
   * Delay of 3000 ms before enabling the adapter in the Bluetooth on path.
   */
  private long AFTER_BT_OFF_BT_ON_DURATION = 3*1000;
  /**
   * Delay of 10000 ms after enable before discoverable mode is requested. Added to the 3000 ms
   * before it, the scan mode changes about 13 s after the broadcast.
   */
  private final int BT_ON_AFTER_BT_DISCOVERABLE_TIME = 10*1000;

  private final String SIMPLE_FUNCTION_TEST_STATUS = "START";

  /**
   * Dispatches on the action string. getAction() is dereferenced without a null check, so every
   * intent delivered here must carry an action. The ringtone is looked up before dispatch so that
   * every speaker branch works on the shared cached instance.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    mContext = context;
    btAdapter = BluetoothAdapter.getDefaultAdapter();
    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    mMediaPlayer = new MediaPlayer();
    Ringtone ringtone;
    // The first broadcast fetches the default ringtone and caches it, and later broadcasts reuse
    // it. Without this, a stop would call stop() on a new Ringtone rather than the one that is
    // playing.
    if (mRingtone != null) {
      Log.i("Speakertest", "mRingtone is not null");
      ringtone = mRingtone;
    } else {
      Log.i("Speakertest", "mRingtone is null");
      ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
      mRingtone = ringtone;
    }

    // For secret-code intents the code itself arrives as the host of the data URI. getData() is
    // used without a null check, so such an intent must carry a URI.
    if (intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {
      Log.e("FactoryTestBoradCastReceiver", "Intent:" + intent.getAction() + " Host:" + intent.getData().getHost());
      String hostName = intent.getData().getHost();

      // Hosts are matched exactly and case-sensitively. An unmatched host falls through every
      // branch and does nothing.
      if (hostName.equals("$$15")) {
        Log.e("FactoryTestBoradCastReceiver", "$$15 Start");
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClass(mContext, FactoryTestApp.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
      } else if (hostName.equals("$$0")) {
        mp3TestStart();
      } else if (hostName.equals("$$2")) {
        // "$$2" and "0283" both lead to the same loopback activity.
        loopbackTestStart();
      } else if (hostName.equals("0283")) {
        loopbackTestStart();
      } else if (hostName.equals("$$8")) {
        bluetoothTestStart();
      } else if (hostName.equals("$$9")) {
        bluetoothSearchTestStart();
      } else if (hostName.equals("$*")) {
        // "$*" works as a toggle. When nothing is playing it starts the test with the ringer
        // forced to normal and the volume at maximum, and otherwise it stops the test.
        if (mSperkerTestRunningFlag == false) {
          Log.e("SpeakerTest", "Start");
          speakerTestStart(ringtone, audioManager);
        } else {
          Log.e("SpeakerTest", "Stop");
          speakerTestStop(ringtone);
        }
      } else if (hostName.equals("$#")
            || hostName.equals("$0")
            || hostName.equals("$1")
            || hostName.equals("$2")
            || hostName.equals("$3")
            || hostName.equals("$4")
            || hostName.equals("$5")
            || hostName.equals("$6")
            || hostName.equals("$7")
            || hostName.equals("$8")
            || hostName.equals("$9")
                || hostName.equals("0*")) {
        // These codes only stop a speaker test that is running and never start one, so sending
        // them when nothing is playing has no effect.
        if (mSperkerTestRunningFlag == true) {
          Log.e("SpeakerTest", "Stop");
          speakerTestStop(ringtone);
        }
      } else if (hostName.equals("SOCRESET")) {


        Log.i("ZEPIROX_FG", "Fuel Gauge Reset MAX17043 isFactoryTest = ");
        // Always passes true here, which writes '1' as the first byte of the reset buffer.
        setFuelGaugeReset(true);


      } else if (hostName.equals("WLan_RF_Test")) {
        Log.i("WLan_RF_Test", "Start");
        startWLanRFTest();
      } else if(hostName.equals("436324")){
        Log.i("Old Version FactoryTest", "Start");
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClass(mContext, SFTest.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
      }else if(hostName.equals("4747")){
        Log.d("FactoryTestBroadcastReceiver", " grip Test");
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClass(mContext, button_grip.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
      }
    } else if (intent.getAction().equals("com.android.samsungtest.MagneticTest_yamaha")) {
      // The STATUS extra picks the sensor query. A missing extra gives null, and the equals calls
      // below would then throw.
      String mode = intent.getStringExtra("STATUS");
      SensorManager msensor = SensorManager.getDefault();
      // The three-int buffer is filled in by the sensor factory-test call. Which slots are
      // meaningful depends on the mode.
      int data[] = new int[3];
      String dataString = null;
      int dacstatus = 0;

      // Every mode except an unknown one sends this reply action. TYPE names the mode, STATUS is 1
      // on pass and 0 on fail, and DATA is present only for the temp, adc_value and dac_value
      // modes.
      Intent iDMT = new Intent();
      iDMT.setAction("com.android.samsungtest.Magnetic_Result");

      if (mode.equals("result")) {
        Log.d("FactoryTestBroadcastReceiver", "RESULT");
        iDMT.putExtra("TYPE", 1);

        // Any negative return from the sensor call is treated as failure, and a return of zero or
        // more as a pass.
        if (msensor.FactoryTest_yamaha(1, data) < 0) {
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_State[FAIL]");
          dacstatus = 0;
        } else {
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_State[PASS]");
          dacstatus = 1;
        }
        
        Log.i("FactoryTestBroadcastReceiver", "Send Data : " + dacstatus);
        iDMT.putExtra("STATUS", dacstatus);
        mContext.sendBroadcast(iDMT);
      } else if (mode.equals("temp")) {
        Log.d("FactoryTestBroadcastReceiver", "TEMPERATURE");
        iDMT.putExtra("TYPE", 2);

        // Slot 0 holds data[0] unpadded and slot 1 holds data[1] padded to a fixed width. The two
        // are concatenated with no separator.
        StringBuilder[] lbuf = new StringBuilder[2];
        lbuf[0] = new StringBuilder();
        lbuf[1] = new StringBuilder();
        if (msensor.FactoryTest_yamaha(2, data) < 0) {
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_TemperatureData[FAIL]");
          dacstatus = 0;
        } else {
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_TemperatureData[PASS]");
          lbuf[0].append(String.valueOf(data[0]));

          //=== if positive value ============================================================
          if (data[1] >= 0) {
            if ((data[1]/100) > 0) {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[1]]]]]]]]");
              Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[1]));
              lbuf[1].append(String.valueOf(data[1]));
            } // if end -------------------------------------------------------------
            else if ((data[1]/10) > 0) {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[3]]]]]]]]");
              Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[1]));
              lbuf[1].append(String.valueOf(data[1]));
              lbuf[1].append(' ');
            } // else if end -------------------------------------------------------------
            else if ((data[1]/1) > 0) {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[5]]]]]]]]");
              Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[1]));
              lbuf[1].append(String.valueOf(data[1]));
              lbuf[1].append(' ');
              lbuf[1].append(' ');
            } // else if end -------------------------------------------------------------
            else {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[6]]]]]]]]");
              lbuf[1].append('0');
              lbuf[1].append(' ');
              lbuf[1].append(' ');
            } // else end -------------------------------------------------------------
          } // if end ==========================================================================
          else { // if it is negative value
          // Negative values already carry a sign. At -10 or below they are written as is, for
          // example "-12". From -1 to -9 one space is added, so -3 becomes "-3 ".
          if ((-data[1]/10) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[7]]]]]]]]");
            lbuf[1].append(String.valueOf(data[1]));
          // if end -------------------------------------------------------------
          } else if ((-data[1]/1) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[8]]]]]]]]");
            lbuf[1].append(String.valueOf(data[1]));	// add one blank
            lbuf[1].append(' ');
          } // else if end -------------------------------------------------------------
        } // else end ==========================================================================
        // Only a successful read sets STATUS to 1. On failure nothing is appended, and the
        // broadcast still goes out with STATUS 0.
        dacstatus = 1;
        }

        dataString = lbuf[0].toString() + lbuf[1].toString();
        Log.i("FactoryTestBroadcastReceiver", "Send Data : " + dataString);
        iDMT.putExtra("STATUS", dacstatus);
        iDMT.putExtra("DATA", dataString);
        mContext.sendBroadcast(iDMT);
      } else if (mode.equals("adc_value")) {
        Log.d("FactoryTestBroadcastReceiver", "ADC_VALUE");
        iDMT.putExtra("TYPE", 3);

        StringBuilder[] lbuf = new StringBuilder[3];
        lbuf[0] = new StringBuilder();
        lbuf[1] = new StringBuilder();
        lbuf[2] = new StringBuilder();
        // Mode "adc_value" issues sensor call 4 but replies with TYPE 3. Only data[0] is formatted
        // from the sensor.
        int ret = msensor.FactoryTest_yamaha(4, data);
        Log.i("FactoryTestBroadcastReceiver", "ret : " + ret);
        if (ret < 0) {
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_ADCValues[FAIL]");
          dacstatus = 0;
        } else {
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_ADCValues[PASS]");
          // Uses the same three-character padding as the temp branch. For example, data[0]=7 gives
          // "7  ", and the full DATA is "7  0  0  ".
          if (data[0] >= 0) {
            if ((data[0] / 100) > 0) {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[1]]]]]]]]");
              Log.d("FactoryTestBroadcastReceiver", "(String)data[0]=" + String.valueOf(data[0]));
              lbuf[0].append(String.valueOf(data[0]));
            } // if end -------------------------------------------------------------
            else if ((data[0]/10) > 0) {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[2]]]]]]]]");
              Log.d("FactoryTestBroadcastReceiver", "(String)data[0]="+String.valueOf(data[0]));
              lbuf[0].append(String.valueOf(data[0]));
              lbuf[0].append(' ');
            } // else if end -------------------------------------------------------------
            else if ((data[0]/1) > 0) {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[3]]]]]]]]");
              Log.d("FactoryTestBroadcastReceiver", "(String)data[0]="+String.valueOf(data[0]));
              lbuf[0].append(String.valueOf(data[0]));
              lbuf[0].append(' ');
              lbuf[0].append(' ');
            } // else if end -------------------------------------------------------------
            else {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[4]]]]]]]]");
              lbuf[0].append('0');
              lbuf[0].append(' ');
              lbuf[0].append(' ');
            } // else end -------------------------------------------------------------
        } // if end ==========================================================================
        else { // if it is negative value
          if ((-data[0]/10) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[7]]]]]]]]");
            lbuf[0].append(String.valueOf(data[0]));
          } // if end -------------------------------------------------------------
          else if ((-data[0]/1) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[8]]]]]]]]");
            lbuf[0].append(String.valueOf(data[0]));
            lbuf[0].append(' ');
          } // else if end ---------------------------------------------------------------
        } // else end ========================================================================
          // The second and third fields are always the fixed text "0  ", whatever data[1] and
          // data[2] hold.
          lbuf[1].append("0  ");
          lbuf[2].append("0  ");
          dacstatus = 1;
        }
        dataString = lbuf[0].toString() + lbuf[1].toString() + lbuf[2].toString();
        Log.i("FactoryTestBroadcastReceiver", "Send Data : " + dataString);
        iDMT.putExtra("STATUS", dacstatus);
        iDMT.putExtra("DATA", dataString);
        mContext.sendBroadcast(iDMT);
      } else if (mode.equals("dac_value")) {
        Log.d("FactoryTestBroadcastReceiver", "DAC_VALUE");
        iDMT.putExtra("TYPE", 4);

        StringBuilder[] lbuf = new StringBuilder[3];
        lbuf[0] = new StringBuilder();
        lbuf[1] = new StringBuilder();
        lbuf[2] = new StringBuilder();
        // Mode "dac_value" issues sensor call 3 and replies with TYPE 4. All three data slots are
        // padded and concatenated, so each field in range takes three characters.
        if (msensor.FactoryTest_yamaha(3, data) < 0) {
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_State[FAIL]");
          dacstatus = 0;
        } else {
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_State[PASS]");
          //=== if positive value ============================================================
          if (data[0] >= 0) {
            if ((data[0]/100) > 0) {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[1]]]]]]]]");
              Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[0]));
              lbuf[0].append(String.valueOf(data[0]));
            } // if end -------------------------------------------------------------
            else if ((data[0]/10) > 0) {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[3]]]]]]]]");
              Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[0]));
              lbuf[0].append(String.valueOf(data[0]));
              lbuf[0].append(' ');
            } // else if end -------------------------------------------------------------
            else if ((data[0]/1) > 0) {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[5]]]]]]]]");
              Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[0]));
              lbuf[0].append(String.valueOf(data[0]));
              lbuf[0].append(' ');
              lbuf[0].append(' ');
            } // else if end -------------------------------------------------------------
            else {
              Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[6]]]]]]]]");
              lbuf[0].append('0');
              lbuf[0].append(' ');
              lbuf[0].append(' ');
            } // else end -------------------------------------------------------------
        } // if end ==========================================================================
        else { // if it is negative value
          if ((-data[0]/10) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[7]]]]]]]]");
            lbuf[0].append(String.valueOf(data[0]));
          // if end -------------------------------------------------------------
          } else if ((-data[0]/1) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[8]]]]]]]]");
            lbuf[0].append(String.valueOf(data[0]));	// add one blank
            lbuf[0].append(' ');
          } // else if end -------------------------------------------------------------
        } // else end ==========================================================================

        // The second field is padded the same way. A value with more than three characters, such
        // as 1000 or -100, is written in full, which shifts the fixed layout.
        if (data[1] >= 0) {
          if ((data[1]/100) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[1]]]]]]]]");
            Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[1]));
            lbuf[1].append(String.valueOf(data[1]));
          } // if end -------------------------------------------------------------
          else if ((data[1]/10) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[3]]]]]]]]");
            Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[1]));
            lbuf[1].append(String.valueOf(data[1]));
            lbuf[1].append(' ');
          } // else if end -------------------------------------------------------------
          else if ((data[1]/1) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[5]]]]]]]]");
            Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[1]));
            lbuf[1].append(String.valueOf(data[1]));
            lbuf[1].append(' ');
            lbuf[1].append(' ');
          } // else if end -------------------------------------------------------------
          else {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[6]]]]]]]]");
            lbuf[1].append('0');
            lbuf[1].append(' ');
            lbuf[1].append(' ');
          } // else end -------------------------------------------------------------
        } // if end ==========================================================================
        else { // if it is negative value
          if ((-data[1]/10) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[7]]]]]]]]");
            lbuf[1].append(String.valueOf(data[1]));
          // if end -------------------------------------------------------------
          } else if ((-data[1]/1) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[8]]]]]]]]");
            lbuf[1].append(String.valueOf(data[1]));	// add one blank
            lbuf[1].append(' ');
          } // else if end -------------------------------------------------------------
        } // else end ==========================================================================

        //==============================================================
        if (data[2] >= 0) {
          if ((data[2]/100) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[1]]]]]]]]");
            Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[2]));
            lbuf[2].append(String.valueOf(data[2]));
          } // if end -------------------------------------------------------------
          else if ((data[2]/10) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[3]]]]]]]]");
            Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[2]));
            lbuf[2].append(String.valueOf(data[2]));
            lbuf[2].append(' ');
          } // else if end -------------------------------------------------------------
          else if ((data[2]/1) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[5]]]]]]]]");
            Log.d("FactoryTestBroadcastReceiver", "(String)data[1]="+String.valueOf(data[2]));
            lbuf[2].append(String.valueOf(data[2]));
            lbuf[2].append(' ');
            lbuf[2].append(' ');
          } // else if end -------------------------------------------------------------
          else {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[6]]]]]]]]");
            lbuf[2].append('0');
            lbuf[2].append(' ');
            lbuf[2].append(' ');
          } // else end -------------------------------------------------------------
        } // if end ==========================================================================
        else { // if it is negative value
          if ((-data[2]/10) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[7]]]]]]]]");
            lbuf[2].append(String.valueOf(data[2]));
          // if end -------------------------------------------------------------
          } else if ((-data[2]/1) > 0) {
            Log.d("FactoryTestBroadcastReceiver", "[[[[[[[[[8]]]]]]]]");
            lbuf[2].append(String.valueOf(data[2]));	// add one blank
            lbuf[2].append(' ');
          } // else if end -------------------------------------------------------------
        } // else end ==========================================================================
        // STATUS is set to 1 only after all three fields have been built. On failure the buffers
        // stay empty and STATUS stays 0.
        dacstatus = 1;
      }
        dataString = lbuf[0].toString() + lbuf[1].toString() + lbuf[2].toString();
        Log.i("FactoryTestBroadcastReceiver", "Send Data : " + dataString);
        iDMT.putExtra("STATUS", dacstatus);
        iDMT.putExtra("DATA", dataString);
        mContext.sendBroadcast(iDMT);
      } else if (mode.equals("self_test")) {
        Log.d("FactoryTestBroadcastReceiver", "SELF_TEST");
        iDMT.putExtra("TYPE", 5);
        // Self test reports only pass or fail, with no DATA extra. The contents of the buffer are
        // ignored.
        if (msensor.FactoryTest_yamaha(5, data) < 0){
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_SelfTest[FAIL]");
          dacstatus = 0;
        } else {
          Log.d("FactoryTestBroadcastReceiver", "sendToRil_TempSensor_SelfTest[PASS]");
          dacstatus = 1;
        }
        iDMT.putExtra("STATUS", dacstatus);
        mContext.sendBroadcast(iDMT);
      } else {
        // An unknown mode is only logged, and no reply broadcast is sent.
        Log.d("FactoryTestBroadcastReceiver", "EMPTY");
      }
    } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MAX_2")) {
      Log.e("FactoryTestBroadcastReceiver", "SPEAKER_TEST_MAX");
      // Each speaker variant starts the same service and passes the variant in the "SPK" extra. A
      // service that is already running receives the new extra through another start rather than a
      // second instance.
      Intent i = new Intent(context, SpeakerTestService.class);
      i.putExtra("SPK", "MAX");
      context.startService(i);
    } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MIN_2")) {
      Log.e("FactoryTestBroadcastReceiver", "SPEAKER_TEST_MIN");
      Intent i = new Intent(context, SpeakerTestService.class);
      i.putExtra("SPK", "MIN");
      context.startService(i);
    } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_OFF_2")) {
      Log.e("FactoryTestBroadcastReceiver", "SPEAKER_TEST_OFF");
      Intent i = new Intent();
      i.setClassName("com.android.samsungtest.FactoryTest", "com.android.samsungtest.FactoryTest.SpeakerTestService");
      // Stopping by an explicit package and class name reaches the same service component that the
      // start branches launch by class.
      context.stopService(i);
    } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MAX_L_2")) {
      Log.e("FactoryTestBroadcastReceiver", "SPEAKER_TEST_MAX_L");
      Intent i = new Intent(context, SpeakerTestService.class);
      i.putExtra("SPK", "MAX_L");
      context.startService(i);
    } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MIN_L_2")) {
      Log.e("FactoryTestBroadcastReceiver", "SPEAKER_TEST_MIN_L");
      Intent i = new Intent(context, SpeakerTestService.class);
      i.putExtra("SPK", "MIN_L");
      context.startService(i);
    } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MAX_R_2")) {
      Log.e("FactoryTestBroadcastReceiver", "SPEAKER_TEST_MIN");
      Intent i = new Intent(context, SpeakerTestService.class);
      i.putExtra("SPK", "MAX_R");
      context.startService(i);
    } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MIN_R_2")) {
      Log.e("FactoryTestBroadcastReceiver", "SPEAKER_TEST_OFF");
      Intent i = new Intent(context, SpeakerTestService.class);
      i.putExtra("SPK", "MIN_R");
      context.startService(i);
    } else if (intent.getAction().equals("com.android.samsungtest.MP3_TEST_START_2")) {
      Log.d("FactoryTestBroadcastReceiver", "MP3_TEST_START_2");
      Intent i = new Intent(context, MP3TestService.class);
      i.putExtra("MP3", "START");
      context.startService(i);
    } else if (intent.getAction().equals("com.android.samsungtest.MP3_TEST_STOP_2")) {
      Log.d("FactoryTestBroadcastReceiver", "MP3_TEST_STOP_2");
      // The MP3 test service is started with "MP3"="START" and stopped by class, mirroring the
      // speaker service pair.
      context.stopService(new Intent(context, MP3TestService.class));
    }
    // Runs at the end of every branch that returns normally, releasing the player created at the
    // top of this call.
    mMediaPlayer.release();
  }

  /**
   * The "RemoteCall" extra tells the loopback activity that it was launched from this receiver
   * rather than from another screen.
   */
  private void loopbackTestStart() {
    Intent i = new Intent(Intent.ACTION_MAIN);
    i.setClass(mContext, LoopbackTest.class);
    i.putExtra("RemoteCall", true);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(i);
  }
  // for mp3 test
  public void mp3TestStart(){

    // The file on external storage is preferred. Otherwise the bundled resource is copied into
    // app-private storage and that copy is played. The intent is ACTION_VIEW with type
    // "audio/mp3", so whichever activity handles audio playback opens the file.
    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
    Uri uri;
    if(!checkSdCard())
    {
      makeFile();
      // The path is where openFileOutput in makeFile writes "mp3_1khz.mp3", so the two names must
      // stay in step. If the copy fails, this URI is still used.
      uri = Uri.parse("file:///data/data/com.android.samsungtest.FactoryTest/files/mp3_1khz.mp3");
      Log.i("FactoryTest_Mp3Test", "LOCAD_AREA");
    }
    else
    {
      uri = Uri.parse("file:///sdcard/sd/1kHz.mp3");
      Log.i("FactoryTest_Mp3Test", "SDCARD_AREA");
    }
    i.setDataAndType(uri, "audio/mp3"); // 설정한 데이터와 타입을 동시에 설정할 때는 setDataAndType()를 사용함.
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


    try
		{
			// When no activity can handle the audio view intent, the exception is only printed and
			// no test starts.
			mContext.startActivity(i);
		} catch (android.content.ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
  }

  // for mp3 test.
  public boolean checkSdCard()
  {
    // Reports only whether the file exists at the fixed external path. It does not check whether
    // the file is readable or is valid audio.
    boolean result = false;

    File file = new File("/sdcard/sd/1kHz.mp3");


    result = file.exists();

    return result;
  }

  // for mp3 test.
  public void makeFile(){
    // Copies the raw resource into the app's files directory in chunks of 2000 bytes and
    // overwrites any earlier copy. The file is opened world-readable so that another app handling
    // the view intent can open it. Errors are only logged and leave a partial or missing file.
    final int READ_SIZE = 2000;
    int readCount = 0;
    InputStream is = null;
    OutputStream os = null;
    byte b[] = new byte[READ_SIZE];

    try{
      os = mContext.openFileOutput("mp3_1khz.mp3", Context.MODE_WORLD_READABLE);
      is = mContext.getResources().openRawResource(R.raw.mp3_1khz);

      // read returns -1 at end of stream, which ends the loop. Any return of zero or less stops
      // the copy.
      while((readCount = is.read(b)) > 0)
      {
        os.write(b, 0, readCount);
      }
      os.flush();

    }catch(FileNotFoundException e){
      Log.e("FactoryTestBroadcastReceiver",e.toString());
    }catch(Resources.NotFoundException e){
      Log.e("FactoryTestBroadcastReceiver",e.toString());
    }catch(IOException e){
      Log.e("FactoryTestBroadcastReceiver",e.toString());
    }finally{
      // Each stream is closed in its own try so that a failure closing the output still lets the
      // input close. Close errors are ignored.
      try{
        if(os != null)
          os.close();
      }catch(IOException e1){
      }
      try{
        if(is != null)
          is.close();
      }catch(IOException e2){
      }
    }
  }

  // for speaker test
  public void speakerTestStart(final Ringtone ringtone, AudioManager audioManager) {
    // so the ringtone is not muted by the ringer mode
    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    // Sets the ring stream to its maximum volume, with flag 0 so no volume UI is shown, before
    // playback begins.
    audioManager.setStreamVolume(AudioManager.STREAM_RING,
        audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);

    // The flag is set before the timer exists. Both happen on the same call, so a later stop
    // always finds a timer to cancel.
    mSperkerTestRunningFlag = true;
    mTimer = new Timer();
    // Calls play() on the shared ringtone at once and then every 1000 ms until the timer is
    // cancelled. The task runs on the Timer's own thread.
    mTimer.schedule(new TimerTask() {
      public void run() {
        ringtone.play();
        Log.i("Speaker_Test", "Timer run");
      }
    }, NOW, TIMER_DURATION);
  }

  // for speaker test
  public void speakerTestStop(Ringtone ringtone) {
    // Clears the flag, stops the shared ringtone and cancels the static timer. It relies on
    // speakerTestStart having created mTimer, which onReceive ensures by calling this only while
    // the flag is true.
    Log.i("SeakerTest", "Stop");
    mSperkerTestRunningFlag = false;
    ringtone.stop();
    Log.i("RingtoneTimerCheck :", mTimer.toString());
    mTimer.cancel();
  }

  // for bluetooth test
  public void bluetoothTestStart() {

    // Works as a toggle. An enabled adapter is dropped to non-discoverable and turned off. A
    // disabled adapter is turned on after 3 s and made discoverable 10 s after that. A device
    // without an adapter throws instead of returning.
    if (btAdapter == null) {  // Device does not support Bluetooth
      throw new RuntimeException("Platform does not support Bluetooth");
    }
    if (btAdapter.isEnabled()) {
      Toast.makeText(mContext, "Bluetooth'state is changed to Off!! wait for seconds", Toast.LENGTH_SHORT).show();
      Log.i("BT's visibility off", "BT's visibility is changed off");
      // Drops discoverability before disabling the adapter, so that turning it back on later does
      // not immediately restore discoverable mode.
      btAdapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
      Log.i("BT Start", "So, BT is disabled");
      btAdapter.disable();
      // Records the current time as "discoverable_end_timestamp" in the "bluetooth_settings"
      // preferences, marking discoverability as ended now.
      SharedPreferences.Editor editor = mContext.getSharedPreferences(
          "bluetooth_settings", mContext.MODE_PRIVATE).edit();
      editor.putLong("discoverable_end_timestamp", System.currentTimeMillis());
      editor.commit();
      Log.i("Set BT Timer", "BT discoverable time off");
    } else {
      Log.i("BT Start", "So, BT is enabled");
      Toast.makeText(mContext, "Bluetooth'state is changed to On!! wait for 10 seconds", Toast.LENGTH_LONG).show();
      Toast.makeText(mContext,"After 10 seconds, My devices is can be discoverable!" , Toast.LENGTH_LONG).show();
      // The enable is deferred by 3000 ms, and setOnDiscoverable is chained inside the runnable so
      // that its 10000 ms wait begins only after the enable call.
      mHandlerBTOn.postDelayed(new Runnable() {
        @Override
        public void run() {
          btAdapter.enable();
          setOnDiscoverable();
        }
      }, AFTER_BT_OFF_BT_ON_DURATION);
    }
  }

  /**
   * Posts a request for connectable and discoverable scan mode after 10000 ms. The runnable uses
   * the btAdapter and mContext held by this receiver instance at the time it runs.
   */
  private void setOnDiscoverable() {

    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(mContext,"My device can be discoverable!" , Toast.LENGTH_SHORT).show();
        Log.i("BT's visibility on", "BT's visibility is changed on");
        btAdapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
      }
    }, BT_ON_AFTER_BT_DISCOVERABLE_TIME);
  }

  // for bluetooth search test
  public void bluetoothSearchTestStart() {
    // Launches the Bluetooth search activity in a new task, which is needed because a receiver
    // context has no activity task of its own.
    Intent i = new Intent(Intent.ACTION_MAIN);
    i.setClass(mContext, BluetoothSearchTest.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(i);
  }

  // for Fuel Gauge Reset
  public void setFuelGaugeReset(boolean isFactoryTest) {
    // Writes a 100-byte buffer whose first byte is '1' for true or '0' for false and whose
    // remaining bytes are zero. It goes to the battery reset_soc sysfs node, and a toast reports
    // whether the write succeeded.
    byte[] buf = new byte[100];
    FileOutputStream fos = null;

    if (isFactoryTest)
      buf[0] = '1';
    else
      buf[0] = '0';

    try {
      // Opening this node needs write permission on the sysfs file. When permission is missing or
      // the node does not exist, the FileNotFoundException branch shows the failure toast.
      fos = new FileOutputStream(new File("/sys/class/power_supply/battery/reset_soc"));
      fos.write(buf);
      Toast.makeText(mContext, "SOC Reset Complete!", Toast.LENGTH_SHORT).show();
    } catch(FileNotFoundException e) {
      Log.e("FactoryTestBroadcastReceiver",e.toString());
      Toast.makeText(mContext, " SOC Reset exception!", Toast.LENGTH_SHORT).show();
    } catch (IOException e) {
      Log.e("FactoryTestBroadcastReceiver",e.toString());
      Toast.makeText(mContext, " SOC Reset exception!", Toast.LENGTH_SHORT).show();
    } finally {
      try{
        if(fos != null)
          fos.close();

      }catch(IOException e1){
        Log.e("FactoryTestBroadcastReceiver",e1.toString());
      }
    }
  }

  /**
   * Opens the WLAN RF test activity in a new task, like the other activity launches made from this
   * receiver.
   */
  private void startWLanRFTest() {
    Intent i = new Intent(Intent.ACTION_MAIN);
    i.setClass(mContext, WLanRFTest.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(i);
  }

}
