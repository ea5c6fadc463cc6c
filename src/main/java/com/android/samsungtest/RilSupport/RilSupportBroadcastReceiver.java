package com.android.samsungtest.RilSupport;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncResult;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import stubs.telephony.Phone;
import stubs.telephony.PhoneFactory;
import com.android.samsungtest.SimpleFunctionTest.LoopbackTest;
import com.android.samsungtest.camera.Camera;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * One receiver handles every action below. Each branch ends either in a RIL packet, an activity or
 * service start, or a follow-up broadcast that some other component answers with another action
 * handled here.
 */
public class RilSupportBroadcastReceiver extends BroadcastReceiver {
    private String TAG = "RilSupportBroadcastReceiver";
    /**
     * Used only as an extra key, set to true, on the camera status update request broadcast in the
     * CameraStartStatus branch.
     */
    private String DIAG_TEST_MODE = "com.android.samsungtest.DIAG_TEST_MODE";

    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Static, so it is shared by every instance in the process. startMemoryFormatCheck and
     * startMemorySizeCheck overwrite it with the external storage state, and sendToRil_GyroResult
     * logs whatever value it last held.
     */
    private static String status = "init";

    /**
     * Static flag shared by the camera helpers. A preview or flash launch sets it on the first
     * call; any later launch while it is still true also broadcasts a start-status query.
     * CameraStop and TurnOffFlash clear it.
     */
    private static boolean    mCameraStarted = false;

    /**
     * Static and cleared after the first RESETACK, so within one process only the first
     * acknowledgement arms the factory-reset timer; later ones are ignored.
     */
    static boolean isFirst = true;
    /**
     * Reply target for the WiMAX line-test requests. It is a plain Handler with no handleMessage
     * override, so the what codes 3 to 6 given to it are unrelated to the cases in
     * mInactivityHandler.
     */
    private static final Handler mHandler = new Handler();

    // Constants for request/response format in RIL
    private final int OEM_FACTORY_SET_PROCESS_TEST     =  4;
    private final int OEM_FACTORY_GET_PROCESS_TEST     =  5;
    /**
     * First byte of the factory-process packets, and of the reset and history packets, where the
     * other senders put 0x11 instead.
     */
    private final int OEM_FUNCTION_ID_FACTORY          = 17;
    private final int OEM_FACTORY_GYROSCOPE        = 21;
    /**
     * Total length of a set or get process-test packet: three header bytes plus two payload bytes.
     */
    private final int IPC_FACTORY_AUTO_CDMA_COMMAND_LENGTH = 5;
    private final int CAMERA_STATUS_SUCESS             =  1; /* On Success */
    private final int CAMERA_STATUS_FAILURE            =  0; /* On Failure */

    private final byte SHIPMENT_TEST      = (byte)0x02;

    /**
     * Values for the fourth byte of the function 0x02 sensor packets, telling the modem which kind
     * of reading follows. sendToRil_TempSensor_State writes a literal 0, which equals MS_RESULT.
     */
    private final byte MS_RESULT = 0;
    private final byte MS_TEMP = 1;
    private final byte MS_DAC = 2;
    private final byte MS_ADC = 3;
    private final byte MS_SELF_TEST = 4;

    private final byte CAMERA_BIT = 7;
    private final String LOOPBACK_START = "1";
    private final String LOOPBACK_STOP = "0";

    private final String MAGNETIC_SENSOR_RESULT = "com.android.samsungtest.Result";
    private final String TEMPERATURE = "com.android.samsungtest.Temp";
    private final String ADC_VALUE = "com.android.samsungtest.ADC_Value";
    private final String DAC_VALUE = "com.android.samsungtest.DAC_Value";

    private Phone phone = null;

    // Constants for request/response format in RIL
    private final int OEM_FUNCTION_ID_CONFIGURATION = 12;
    /**
     * Together these build the five-byte loopback packet in setEndModeData: configuration group,
     * loopback function, length 5, receiver path, then start or stop.
     */
    private final int OEM_CFG_SET_AUDIO_LOOPBACK_TEST = 4;
    private final int IPC_FACTORY_AUTO_CDMA_MODE_AUDIO_LOOPBACK_RECEIVER = 1;
    private final int IPC_FACTORY_AUTO_CDMA_MODE_AUDIO_LOOPBACK_LOUDSPEAKER = 2;
    private final int IPC_FACTORY_AUTO_CDMA_MODE_AUDIO_LOOPBACK_EARPHONE = 3;
    private final int IPC_FACTORY_AUTO_CDMA_ACTION_STOP = 0;
    private final int IPC_FACTORY_AUTO_CDMA_ACTION_START = 1;
    private final int IPC_FACTORY_AUTO_CDMA_COMMAND_LENGTH_LOOPBACK = 5;

    /**
     * Last byte of the loopback packet: 1 starts, 0 stops.
     */
    private final int STATUS_START = 1;
    private final int STATUS_STOP = 0;

    /**
     * Receives the raw gyroscope self-test text in the Gyro_Result branch. Fifty bytes is the most
     * one read takes; unread positions stay zero and become part of the string that is tokenized.
     */
    byte selfTestValues[] = new byte[50];
    /**
     * Raw axis readings and their primed counterparts from the self-test file. The Gyro_Result
     * branch must fill all six before check_GyroResult compares them.
     */
    int xyz_x = 0;
    int xyz_y = 0;
    int xyz_z = 0;
    int prime_x = 0;
    int prime_y = 0;
    int prime_z = 0;
    int resultValue = 0;

// Gyro
    private byte[] gyroPassValue = new byte[] {1};
    /**
     * One-byte payloads for mode 2 of sendToRil_GyroResult: 1 when check_GyroResult passes, 0 when
     * it fails or the file read returned no bytes.
     */
    private byte[] gyroFailValue = new byte[] {0};
    private static final String[] SIO_MODE_STR = new String[] {
            "U1_DM   USB2_NULL",
            "Unknown",
            "U1_HFK   USB2_DM",
    };

    /**
     * First byte of the modem's reply to the test-history query, stored by mInactivityHandler case
     * 2 and only logged here.
     */
    private byte mode_ID;

    /**
     * Arms the factory-reset reply: after 15000 ms mInactivityHandler runs case 1, which sends the
     * four-byte reset result packet. Nothing cancels it once queued.
     */
    protected void startTimer()
    {
      mInactivityHandler.sendEmptyMessageDelayed(1, 15000);
    }

    /**
     * Same fifteen-second delay as startTimer, but for case 3, the selective-reset reply. It is
     * not guarded, so each SELECTIVEACK queues another send.
     */
    protected void Selective_startTimer()
    {
      mInactivityHandler.sendEmptyMessageDelayed(3, 15000);
    }


    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the receiver. Delayed messages keep this receiver instance alive until they
     * fire, which is what lets the reset replies go out after onReceive has returned.
     */
    protected Handler mInactivityHandler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        switch (msg.what)
        {
          // Fired by startTimer fifteen seconds after the first RESETACK.
          case 1:
            RilSupportBroadcastReceiver.this.sendToRilFactoryResetResult();
            break;
          // Reply to the request sent by getDataFromRilFactory. The AsyncResult carries either an
          // exception, no result, or the raw reply bytes; only the last case opens an activity.
          case 2:
            Log.d(TAG, "GET_RESULT!!!!!!!!!!!!");
            AsyncResult ar = (AsyncResult) msg.obj;
            if (ar.exception != null) {
               Log.i(TAG, "AsyncResult Exception Occur!!!");
            } else if (ar.result == null) {
               Log.i(TAG, "ar.result == NULL! - No answer for response");
            } else {
                // The whole reply array is forwarded unchanged; only byte 0 is kept locally in
                // mode_ID. An empty reply would fail on that index before the activity starts.
                byte[] test_result = (byte[]) ar.result;
                mode_ID = test_result[0];
                Log.d(TAG, "mode_ID" + mode_ID);
                Log.d(TAG, "buf length:" + test_result.length);

                // Needs FLAG_ACTIVITY_NEW_TASK because it is started from a context outside any
                // activity. mContext was set by the onReceive call that sent the request.
                Intent intent = new Intent(mContext, TestResult.class);
                intent.putExtra("test_result", test_result);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
          break;
          // Fired by Selective_startTimer; sends the selective-reset result packet.
          case 3:
            RilSupportBroadcastReceiver.this.sendToRilSelectiveResetResult();
            break;
        default :
          break;
        }
      }
    };
    /**
     * Compares getAction against each string in turn, so only the first matching branch runs.
     * mAudioManager and mContext are refreshed on every call before any branch; the helpers read
     * mContext, so none of them may be called before this point.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String loopbackStatus;
        // Fetched for every broadcast, although only the speaker-test branches use it.
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mContext = context;
        Log.i(TAG, "onReceive Intent:" + intent.getAction());
          // Loopback start or stop. The STATUS extra is compared as a string, "1" or "0"; any
          // other value leaves the packet null and nothing is sent to the modem.
          if (intent.getAction().equals("com.android.samsungtest.SimpleFunctionTest.LoopbackTest")) {
           Log.i(TAG, "onReceive LOOPBACK_TEST_ACTION:");
             byte[] loopback_diag_data = null;
             phone = PhoneFactory.getDefaultPhone();
             loopbackStatus = intent.getStringExtra("STATUS");
             Log.i(TAG, "onReceive status:" + loopbackStatus);

             // Start: the LoopbackTest activity is launched first, then the packet [12, 4, 5, 1,
             // 1] is built for the modem.
             if (loopbackStatus.equals(LOOPBACK_START)) {
              Intent i = new Intent(Intent.ACTION_MAIN);
              i.setClass(context, LoopbackTest.class);
              i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(i);
              loopback_diag_data = setEndModeData(STATUS_START);
            } else if (loopbackStatus.equals(LOOPBACK_STOP)) {
              // Stop: a broadcast tells the running loopback activity to end, then the packet [12,
              // 4, 5, 1, 0] is built.
              context.sendBroadcast(new Intent("com.android.LoopbackTest.Stop"));
              loopback_diag_data = setEndModeData(STATUS_STOP);
            }
            // Also null when setEndModeData hit an IOException, so a failed encode sends nothing.
            // No reply message is passed, so the modem's answer is not observed.
            if (loopback_diag_data != null) {
              Log.d("Loopback", "SendData to Ril :"+Arrays.toString(loopback_diag_data));
              phone.invokeOemRilRequestRaw(loopback_diag_data, null);
            }
        } else if (intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {
           // For this action the code is taken from the host part of the intent's data URI and
           // compared with one fixed string.
           String host = intent.getData().getHost();

           if(host.equals("767*3855")) {
            Log.i(TAG,"Factory reset !!!");

                   // Opens the settings factory-reset screen as a new task, with the FACTORY extra
                   // set to "TRUE".
                   Intent resetIntent=new Intent("android.intent.action.MAIN ");

                       resetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                       resetIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.SecFactoryReset"));
                       resetIntent.putExtra("FACTORY", "TRUE");
                       resetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       mContext.startActivity(resetIntent);
           }
        } else if(intent.getAction().equals("com.android.samsungtest.SendResultToRil")) {
            // Looked up before the call because sendFactoryProcessTestResult uses the phone field
            // without fetching it.
            phone = PhoneFactory.getDefaultPhone();
            // FUNCTION is parsed with Byte.valueOf, so it must be a decimal in -128..127; anything
            // else throws NumberFormatException, which nothing here catches.
            String func_id = intent.getStringExtra("FUNCTION");
            String result = intent.getStringExtra("RESULT");
            Log.i(TAG,"SEND_RESULT_TO_RIL -- Func Id = " + func_id + " result = " + result );

            // Only the single letters "P" and "F" are forwarded; any other RESULT is logged and
            // dropped. Example: FUNCTION "12", RESULT "P" gives the packet [17, 4, 5, 12, 'P'].
            if(result.equals("P") || result.equals("F"))
                sendFactoryProcessTestResult(Byte.valueOf(func_id), result);

        } else if(intent.getAction().equals("com.android.samsungtest.SendGetResultToRil")) {
            // Set here because sendFactoryProcessTestGetResult also relies on the field.
            phone = PhoneFactory.getDefaultPhone();
            String read_type = intent.getStringExtra("READ_TYPE");
            String index = intent.getStringExtra("INDEX");

            Log.i(TAG," read_type="+read_type);
            Log.i(TAG," index=" + index);
            // Both extras go through Byte.valueOf, with the same -128..127 range and uncaught
            // NumberFormatException as the FUNCTION extra above.
            sendFactoryProcessTestGetResult(Byte.valueOf(read_type), Byte.valueOf(index));

        } else if(intent.getAction().equals("com.android.samsungtest.SendGetResultToRilRsp")) {
            // Joins eleven labelled results into one string. A missing extra is concatenated as
            // the text "null". Example: T19 = "P" and T20 = "F" start the string with "T19PT20F".
            String temp = "T19" + intent.getStringExtra("T19")
                   + "T20" + intent.getStringExtra("T20")
                   + "T21" + intent.getStringExtra("T21")
                   + "T22" + intent.getStringExtra("T22")
                   + "T23" + intent.getStringExtra("T23")
                   + "T25" + intent.getStringExtra("T25")
                   + "T32" + intent.getStringExtra("T32")
                   + "T33" + intent.getStringExtra("T33")
                   + "T34" + intent.getStringExtra("T34")
                   + "T38" + intent.getStringExtra("T38")
                   + "T39" + intent.getStringExtra("T39");

            Log.i("RilSupportBroadcastReceiver"," temp = "  + temp);

           // The flag property is written before the result string. Each set is a separate write.
           SystemProperties.set("ril.cdma.factory_receive","TRUE");
           SystemProperties.set("ril.cdma.factoryprocessresult",temp);

         } else if(intent.getAction().equals("com.android.samsungtest.InFTA")) {
           String index = intent.getStringExtra("INDEX");
           Log.i(TAG," index = " + index);

           if(index.equals("1"))
           {
           }

        } else if (intent.getAction().equals("com.android.samsungtest.OrientationTest")) {
            Log.d("RilSupportBroadcastReceiver","Orientation Test");
          // The reading itself happens in SensorReadingService; this branch only starts it.
          startOrientationSensor();
        } else if (intent.getAction().equals("com.android.samsungtest.ExternalMemoryTest")) {
          Log.d("RilSupportBroadcastReceiver","Memory status");
         // Reports 1 when external storage is mounted, read-only or not, and 0 otherwise, under
         // function 0x01.
         checkExtMemoryStatus();
        } else if (intent.getAction().equals("com.android.samsungtest.Magnetic_Result")) {

        int type;
        int status;
        String data;
        // TYPE picks which sensor packet is sent: 1 state, 2 temperature, 3 ADC, 4 DAC, 5
        // self-test. A missing TYPE defaults to -1 and falls to the invalid-type log.
        type = intent.getIntExtra("TYPE", -1);

        // Types 1 and 5 carry only the STATUS integer, cast to one byte by the sender.
        if ( type == 1 ) {
          Log.i(TAG, "Type 1");
          status = intent.getIntExtra("STATUS", 0 );
          Log.i(TAG, "DATA : " + status );
                        sendToRil_TempSensor_State(status);
        } else if ( type == 2 ) {
          Log.i(TAG, "Type 2");
          status = intent.getIntExtra("STATUS", 0 );

          // A zero STATUS sends no DATA payload, so the packet stays five bytes; a nonzero STATUS
          // appends the DATA string and lengthens the packet.
          if ( status == 0 ) {
              sendToRil_TempSensor_TemperatureData(status, null);
          } else {
            data = intent.getStringExtra("DATA");
                        Log.i(TAG, "DATA : " + data);
                        sendToRil_TempSensor_TemperatureData(status, data);
          }
        } else if ( type == 3 ) {
          Log.i(TAG, "Type 3");
          status = intent.getIntExtra("STATUS", 0 );

          if ( status == 0 ) {
              sendToRil_TempSensor_ADCValues(status, null);
          } else {
            data = intent.getStringExtra("DATA");
                        Log.i(TAG, "DATA : " + data);
                        sendToRil_TempSensor_ADCValues(status, data);
          }
        } else if ( type == 4 ) {
          Log.i(TAG, "Type 4");
          status = intent.getIntExtra("STATUS", 0 );

          if ( status == 0 ) {
              sendToRil_TempSensor_DACValues(status, null);
          } else {
            data = intent.getStringExtra("DATA");
                        Log.i(TAG, "DATA : " + data);
                        sendToRil_TempSensor_DACValues(status, data);
          }
        } else if ( type == 5 ) {
          Log.i(TAG, "Type 5");
          status = intent.getIntExtra("STATUS", 0 );
          Log.i(TAG, "DATA : " + status );
                        sendToRil_TempSensor_SelfTest(status);
        } else {
                Log.d("RilSupportBroadcastReceiver","Magnetic Sensor Result - Invalid Type" );
        }
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStartStatus")) {
          // Asks whatever component answers CameraStartStatusUpdateReq for the current camera
          // state; the answer comes back as CameraStartStatusUpdate, handled just below.
          Intent cameraStart = new Intent("com.android.samsungtest.CameraStartStatusUpdateReq");
        cameraStart.putExtra(DIAG_TEST_MODE, true);

          Log.d("RilSupportBroadcastReceiver", "Broadcasting CameraStartStatus" );
          mContext.sendBroadcast(cameraStart);
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStartStatusUpdate")) {
        int status;

        // A missing STATUS defaults to 0, which is reported to the modem like an explicit 0.
        status = intent.getIntExtra("STATUS", 0 );
        Log.d("RilSupportBroadcastReceiver", "CAMERA_START_STATUS_UPDATE" );
        Log.d("RilSupportBroadcastReceiver", "status is " + status);

        // Sends function 0x07 with the status byte.
        sendCameraStartStatus(status);
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStopStatus")) {
        int status;

        status = intent.getIntExtra("STATUS", 0 );
        Log.d("RilSupportBroadcastReceiver", "CAMERA_STOP_STATUS" );
        Log.d("RilSupportBroadcastReceiver", "status is " + status);

        // Uses the same function 0x07 packet as the start report, so only the status byte reaches
        // the modem.
        sendCameraStopStatus(status);
        } else if (intent.getAction().equals("com.android.samsungtest.STAModeSet")) {
        } else if (intent.getAction().equals("com.android.samsungtest.SIOModeSet")) {
        intent.getStringExtra("Mode");
        } else if (intent.getAction().equals("com.android.samsungtest.DFTExternalMemoryTest")) {
          Log.d("RilSupportBroadcastReceiver","DFT Memory status");
         // Unlike the plain check, this version reports three levels (2 mounted, 1 no filesystem
         // or checking, 0 otherwise) under function 0x0A.
         DFT_checkExtMemoryStatus();
        } else if (intent.getAction().equals("com.android.samsungtest.RESETACK")) {
            Log.e(TAG, "FACTORYRESET_ACK");
          // Guards only the first acknowledgement in the process; startTimer itself has no guard.
          if(isFirst)
            {
              startTimer();
              isFirst = false;
            }
        } else if (intent.getAction().equals("com.android.samsungtest.SELECTIVEACK")) {
            Log.e(TAG, "SELECTIVERESET_ACK");
            // Every acknowledgement queues its own delayed send, so three acks within fifteen
            // seconds produce three reset-result packets.
            Selective_startTimer();

        } else if (intent.getAction().equals("com.android.samsungtest.MemoryFormatCmd")) {
        Log.d("RilSupportBroadcastReceiver","MEMORY_FORMAT_CMD");
          // Reports success, [0x11, 0x0E, 5, 0, 1], without performing or checking any format.
          sendToRil_MemoryFormatResult((byte)1);
          Log.d("RilSupportBroadcastReceiver","MEMORY_FORMAT_CMD2");
        } else if (intent.getAction().equals("com.android.samsungtest.MemoryFormatCheck")) {
          Log.d("RilSupportBroadcastReceiver","MEMORY_FORMAT_CHECK");
          // Both checks use the same function byte 0x0E as the format report; the fourth byte
          // separates them: 0 format command, 1 size check, 2 format check.
          startMemoryFormatCheck();
          Log.d("RilSupportBroadcastReceiver","MEMORY_FORMAT_CHECK2");
        } else if (intent.getAction().equals("com.android.samsungtest.MemorySizeCheck")) {
            Log.d("RilSupportBroadcastReceiver","MEMORY_SIZE_CHECK");
            startMemorySizeCheck();
            Log.d("RilSupportBroadcastReceiver","MEMORY_SIZE_CHECK2");
        } else if (intent.getAction().equals("com.android.samsungtest.LcdOffSet")) {
            Log.d("RilSupportBroadcastReceiver","LCD_OFF_SET");
            // Turns the screen off at the current uptime. goToSleep needs a platform permission,
            // so it only works when the app holds it.
            PowerManager pm =(PowerManager)context.getSystemService(Context.POWER_SERVICE);
              pm.goToSleep(SystemClock.uptimeMillis());
              Log.d("RilSupportBroadcastReceiver","LCD_OFF_SET2");
        } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MAX")) {
            // Raises the music stream to its maximum, tells the audio test through the follow-up
            // broadcast, then reports success with [0x11, 0x0d, 4, 1] without waiting for any
            // playback result.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            Intent Send_Intent = new Intent("com.android.samsungtest.SPEAKER_TEST_MAX_2");
              mContext.sendBroadcast(Send_Intent);
              sendToRil_SpeakerTestResult((byte)1);
        } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MIN")) {
            // Does the same as the MAX branch, including raising the music stream to its maximum;
            // only the follow-up broadcast action differs. The left and right variants below
            // follow the same pattern.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            Intent Send_Intent = new Intent("com.android.samsungtest.SPEAKER_TEST_MIN_2");
              mContext.sendBroadcast(Send_Intent);
              sendToRil_SpeakerTestResult((byte)1);
        } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MAX_L")) {
          Log.d("RilSupportBroadcastReceiver","SPEAKER_TEST_MAX_L");
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            Intent Send_Intent = new Intent("com.android.samsungtest.SPEAKER_TEST_MAX_L_2");
              mContext.sendBroadcast(Send_Intent);
              sendToRil_SpeakerTestResult((byte)1);
        } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MIN_L")) {
          Log.d("RilSupportBroadcastReceiver","SPEAKER_TEST_MIN_L");
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            Intent Send_Intent = new Intent("com.android.samsungtest.SPEAKER_TEST_MIN_L_2");
              mContext.sendBroadcast(Send_Intent);
              sendToRil_SpeakerTestResult((byte)1);
        } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MAX_R")) {
          Log.d("RilSupportBroadcastReceiver","SPEAKER_TEST_MAX_R");
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            Intent Send_Intent = new Intent("com.android.samsungtest.SPEAKER_TEST_MAX_R_2");
              mContext.sendBroadcast(Send_Intent);
              sendToRil_SpeakerTestResult((byte)1);
        } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_MIN_R")) {
          Log.d("RilSupportBroadcastReceiver","SPEAKER_TEST_MIN_R");
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            Intent Send_Intent = new Intent("com.android.samsungtest.SPEAKER_TEST_MIN_R_2");
              mContext.sendBroadcast(Send_Intent);
              sendToRil_SpeakerTestResult((byte)1);
        } else if (intent.getAction().equals("com.android.samsungtest.SPEAKER_TEST_OFF")) {
          Log.d("RilSupportBroadcastReceiver","SPEAKER_TEST_OFF");
            // Leaves the volume as it is; only the follow-up broadcast and the success report are
            // sent.
            Intent Send_Intent = new Intent("com.android.samsungtest.SPEAKER_TEST_OFF_2");
              mContext.sendBroadcast(Send_Intent);
              sendToRil_SpeakerTestResult((byte)1);
        } else if (intent.getAction().equals("com.android.samsungtest.RilSupport.RilSupportBroadcastReceiver.TEST_HISTORY")) {
            // Sends the history query whose reply arrives in mInactivityHandler case 2 and opens
            // the TestResult activity.
            getDataFromRilFactory();
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStart.Pass")) {
          Log.d(TAG, "CAMERA_START_PASS from Application");
          // The camera application reports success through this action; it reaches the modem as
          // the function 0x07 packet with status 1.
          sendCameraStartStatus(1);
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStart")) {
          Log.d("RilSupportBroadcastReceiver","CAMERA_START");
          int i;

          // When camera_id is missing the default Camera.NONE is used, which takes the rear path
          // below like any non-front value.
          i = intent.getIntExtra("camera_id", Camera.NONE);

          if (i == Camera.FRONT) {
              Log.d(TAG,"CAMERA_START with Extra FRONT!");
              frontCameraPreview();
            } else {
              Log.d(TAG,"CAMERA_START with Extra REAR!");
              // On the rear path, a flash_enable of 1 starts the camera with the flash on instead
              // of a plain rear preview.
              i = intent.getIntExtra("flash_enable", 0);

              if (i == 1) {
                TurnOnFlash();
              } else {
                rearCameraPreview();
              }
            }
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStop")) {
          Log.d("RilSupportBroadcastReceiver","CAMERA_STOP");
          // Broadcasts the stop request and clears mCameraStarted; the pass or fail answer arrives
          // later as CameraStop.Pass or CameraStop.Fail.
          CameraStop();
        } else if (intent.getAction().equals("com.android.samsungtest.CameraFlash.On")) {
          Log.d("RilSupportBroadcastReceiver","CAMERA_FLASH_ON");
          // Same activity launch as a rear preview, with flash_enable set to 1.
          TurnOnFlash();
        } else if (intent.getAction().equals("com.android.samsungtest.CameraFlash.Off")) {
          Log.d("RilSupportBroadcastReceiver","CAMERA_FLASH_OFF");
          // Flash off is handled exactly like a camera stop: a stop-status broadcast and
          // mCameraStarted cleared.
          TurnOffFlash();
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStart.Fail")) {
          Log.d(TAG, "CAMERA_START_FAIL from Application");
          // Failure from the camera application, reported to the modem as function 0x07 with
          // status 0.
          sendCameraStartStatus(0);
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStop")) {
          Log.d(TAG, "CAMERA_STOP from RIL");
          CameraStop();
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStop.Pass")) {
          Log.d(TAG, "CAMERA_STOP_PASS from Application");
          // Stop success, reported with the same function 0x07 packet as a start success.
          sendCameraStopStatus(1);
        } else if (intent.getAction().equals("com.android.samsungtest.CameraStop.Fail")) {
          Log.d(TAG, "CAMERA_STOP_FAIL from Application");
          sendCameraStopStatus(0);
        } else if (intent.getAction().equals("com.android.samsungtest.SimpleFunctionTest.GripSensorTest")) {
          Log.i(TAG, "sendToRilGripSensorStart");
          // Sends function 0x14 with 1; the stop action below sends 0.
          sendToRilGripSensorStart();
        } else if (intent.getAction().equals("com.android.samsungtest.SimpleFunctionTest.GripSensorTestStop")) {
          Log.i(TAG, "sendToRilGripSensorStop");
          sendToRilGripSensorStop();
        } else if (intent.getAction().equals("com.android.samsungtest.Gyro_Init")) {
         // Two bytes are allocated but only buf[0] is sent, since the length passed is 1.
         byte[] buf = new byte[2];
         try{

          // The power state file is read as one line; exactly "1" means powered, any other text is
          // reported as 0.
          BufferedReader in = new BufferedReader(new FileReader("/sys/class/L3G_GYRO-dev/l3g4200d/gyro_power_on"));
          String str = in.readLine();

          if(str.equals("1")) {
            buf[0] = 1;
          } else {
            buf[0] = 0;
          }
          in.close();

          // Mode 0 of the gyro packet: [0x11, 0x15, 5, 0, state]. If the file cannot be opened or
          // read, the branch only logs and nothing is sent.
          sendToRil_GyroResult((byte)0  ,   buf,  1);

          } catch (FileNotFoundException ex) {

          Log.e(TAG, "FileNotFoundException ex");

          } catch (IOException e) {

          Log.e(TAG, "IOException e");

          }
        Log.i(TAG, "com.android.samsungtest.Gyro_Init");

        } else if (intent.getAction().equals("com.android.samsungtest.Gyro_Temp")) {
          Log.e(TAG, "Gyro Test 1 : Temp Start !!!");
          int    temp_Tempval;
          byte[] buf2 = new byte[3];

          try {
            // Parses the file's decimal text and re-zero-pads it. Example: "7" becomes 7, and
            // "%02d" makes "07" for the next step.
            temp_Tempval = Integer.valueOf(String.format("%02d", Integer.parseInt(getValueFromFile("/sys/class/L3G_GYRO-dev/l3g4200d/gyro_get_temp")))).intValue();

            // The zero-padded decimal digits are reread as hexadecimal. Example: "25" gives 0x25 =
            // 37 and "07" gives 7; "-12" gives -18.
            temp_Tempval = Integer.parseInt(String.format("%02d", temp_Tempval),16);

             // Packs the value as two ASCII digits (48 is '0') plus a trailing space, or a '-'
             // (45) followed by two digits. Example: 37 becomes '3','7',' ' and -18 becomes
             // '-','1','8'. Values outside -99..99 no longer fit the two digit positions.
             if(temp_Tempval >=0) {
               buf2[0] = (byte)(temp_Tempval/10+48);
               buf2[1] = (byte)(temp_Tempval%10+48);
               buf2[2] = 32;
            } else {
              temp_Tempval = temp_Tempval * -1;
              buf2[0] = 45;
              buf2[1] = (byte)((temp_Tempval)/10+48);
              buf2[2] = (byte)(temp_Tempval%10+48);
              }

            // Mode 1 carries the three temperature bytes, making a seven-byte packet.
            sendToRil_GyroResult((byte)1   ,   buf2, 3);
            // Logstr is a field reused by every gyro branch; it holds only the most recent
            // formatted bytes.
            Logstr = String.format("%x %x %x", buf2[0], buf2[1], buf2[2]);
            Log.e(TAG, Logstr);
          } catch (FileNotFoundException ex) {
             Log.e(TAG, "FileNotFoundException ex");

          } catch (IOException e) {
            Log.e(TAG, "IOException e");

          }

          Log.i(TAG, "com.android.samsungtest.Gyro_Temp");

        } else if (intent.getAction().equals("com.android.samsungtest.Gyro_Result")) {
          Log.e(TAG, "Gyro Test 2 : Result Start !!!");
          Log.i(TAG, "com.android.samsungtest.Gyro_Result");

          try {

             // One read fills at most the 50-byte field buffer; any later content in the file is
             // ignored.
             FileInputStream is = new FileInputStream(new File("/sys/class/L3G_GYRO-dev/l3g4200d/gyro_selftest"));
             int letti = is.read(selfTestValues);
             is.close();

             // A read of zero bytes counts as a failed self-test and returns before any parsing.
             // End of file returns -1 rather than 0, so that case goes on to parsing.
             if(letti == 0) {
                  sendToRil_GyroResult((byte)2   ,   gyroFailValue,  1);
                  return;
             }

             // The buffer is decoded whole, including trailing zero bytes after the data, and
             // split on commas into seven fields.
             String values =  new String(selfTestValues);
             StringTokenizer tokens = new StringTokenizer(values, ",");

             // Integer.decode accepts decimal, 0x-prefixed hex and leading-zero octal text. Fewer
             // than seven fields, or a field it cannot parse, throws an unchecked exception that
             // the IOException handler below does not catch.
             xyz_x = Integer.decode(tokens.nextToken()).intValue();
             xyz_y = Integer.decode(tokens.nextToken()).intValue();
             xyz_z = Integer.decode(tokens.nextToken()).intValue();
             prime_x = Integer.decode(tokens.nextToken()).intValue();
             prime_y = Integer.decode(tokens.nextToken()).intValue();
             prime_z = Integer.decode(tokens.nextToken()).intValue();
             // Only the first character of the last field is decoded, which drops the newline and
             // zero bytes that follow it in the buffer.
             resultValue = Integer.decode(tokens.nextToken().substring(0, 1)).intValue();

            // The pass or fail decision depends only on the six axis values; resultValue is read
            // but not compared.
            if(check_GyroResult()){
                sendToRil_GyroResult((byte)2   ,   gyroPassValue,  1);
            }else{
                sendToRil_GyroResult((byte)2   ,   gyroFailValue,  1);
            }

          }catch (IOException e) {
             // An open or read failure sends nothing to the modem, unlike the zero-length case
             // above, which reports a fail.
             Log.i(TAG, "Gyro File open error");

          }

        } else if (intent.getAction().equals("com.android.samsungtest.Gyro_log_normal")) {
          Log.e(TAG, "Gyro Test 3 : Normal Start !!!");
          // A local buffer that hides the field of the same name, so this branch does not disturb
          // the values parsed by Gyro_Result.
          byte[] selfTestValues = new byte[50];

          int GYRO_X;
          int GYRO_Y;
          int GYRO_Z;

          try {
            FileInputStream is2 = new FileInputStream(new File("/sys/class/L3G_GYRO-dev/l3g4200d/gyro_selftest"));
            int letti2 = is2.read(selfTestValues);
            is2.close();

            // An empty read reports zeros for all three axes instead of failing.
            if(letti2 == 0) {

                GYRO_X = 0;
                GYRO_Y = 0;
                GYRO_Z = 0;

            } else {

              String values2 =  new String(selfTestValues);
              StringTokenizer tokens2 = new StringTokenizer(values2, ",");

              // Only the first three fields are reported in this mode.
              GYRO_X = Integer.decode(tokens2.nextToken()).intValue();
              GYRO_Y = Integer.decode(tokens2.nextToken()).intValue();
              GYRO_Z = Integer.decode(tokens2.nextToken()).intValue();

              // the remaining fields are parsed only to validate the format
              Integer.decode(tokens2.nextToken()).intValue();
              // Every field is still decoded, so a malformed file throws here even though these
              // values are not used.
              Integer.decode(tokens2.nextToken()).intValue();
              Integer.decode(tokens2.nextToken()).intValue();
              Integer.decode(tokens2.nextToken().substring(0, 1)).intValue();

            }

            // Twelve bytes, four per axis in x, y, z order.
            byte[] buf4 = new byte[12];

            // A non-negative axis becomes three digits plus a space, a negative one a '-' followed
            // by three digits. Example: 123 gives '1','2','3',' ' and -45 gives '-','0','4','5'.
            // Magnitudes above 999 overflow the hundreds position.
            if( GYRO_X >= 0) {
                buf4[0] = (byte)(GYRO_X/100+48);
                buf4[1] = (byte)((GYRO_X%100)/10+48);
                buf4[2] = (byte)(GYRO_X%10+48);
                buf4[3] = 32;

            } else {
            // The sign is consumed here, so GYRO_X holds the magnitude from this point on.
            GYRO_X = GYRO_X * -1;

            buf4[0] = 45;
            buf4[1] = (byte)((GYRO_X)/100+48);
            buf4[2] = (byte)(((GYRO_X)%100)/10+48);
            buf4[3] = (byte)((GYRO_X)%10+48);

            }

            if( GYRO_Y >= 0) {

                buf4[4] = (byte)(GYRO_Y/100+48);
                buf4[5] = (byte)((GYRO_Y%100)/10+48);
                buf4[6] = (byte)(GYRO_Y%10+48);
                buf4[7] = 32;

            } else {
            GYRO_Y = GYRO_Y * -1;

            buf4[4] = 45;
            buf4[5] = (byte)((GYRO_Y)/100+48);
            buf4[6] = (byte)(((GYRO_Y)%100)/10+48);
            buf4[7] = (byte)((GYRO_Y)%10+48);

            }

            if( GYRO_Z >= 0) {

                buf4[8] = (byte)(GYRO_Z/100+48);
                buf4[9] = (byte)((GYRO_Z%100)/10+48);
                buf4[10] = (byte)(GYRO_Z%10+48);
                buf4[11] = 32;

            } else {
            GYRO_Z = GYRO_Z * -1;

            buf4[8] = 45;
            buf4[9] = (byte)((GYRO_Z)/100+48);
            buf4[10] = (byte)(((GYRO_Z)%100)/10+48);
            buf4[11] = (byte)((GYRO_Z)%10+48);

            }


        // Mode 3 carries the twelve axis bytes, so the length byte is 16.
        sendToRil_GyroResult((byte)3   ,   buf4,  12);
        Logstr = String.format("%x %x %x %x %x %x %x %x %x %x %x %x", buf4[0], buf4[1], buf4[2], buf4[3], buf4[4], buf4[5], buf4[6], buf4[7], buf4[8], buf4[9], buf4[10], buf4[11]);
        Log.e(TAG, Logstr);

          } catch (IOException e) {
            Log.i(TAG, "File open error");

          }
          Log.i(TAG, "com.android.samsungtest.Gyro_log_normal");

        } else if (intent.getAction().equals("com.android.samsungtest.Gyro_log_self")) {
          Log.e(TAG, "Gyro Test 4 : Self Start !!!");
          // Local buffer again, hiding the field so Gyro_Result's parse state is not touched.
          byte[] selfTestValues = new  byte[50];
          int GYRO_X;
          int GYRO_Y;
          int GYRO_Z;
          int GYRO_X_prime;
          int GYRO_Y_prime;
          int GYRO_Z_prime;
          try {

            FileInputStream is3 = new FileInputStream(new File("/sys/class/L3G_GYRO-dev/l3g4200d/gyro_selftest"));

            int letti3 = is3.read(selfTestValues);
            is3.close();

            // An empty read reports all zeros, as in the normal log branch.
            if(letti3 == 0) {
              GYRO_X = 0;
              GYRO_Y = 0;
              GYRO_Z = 0;
              GYRO_X_prime = 0;
              GYRO_Y_prime = 0;
              GYRO_Z_prime = 0;

            } else{
            String values3 =  new String(selfTestValues);
            StringTokenizer tokens3 = new StringTokenizer(values3, ",");

            // All six axis values are parsed and logged, but only the primed three are encoded
            // below.
            GYRO_X = Integer.decode(tokens3.nextToken()).intValue();
            GYRO_Y = Integer.decode(tokens3.nextToken()).intValue();
            GYRO_Z = Integer.decode(tokens3.nextToken()).intValue();
            GYRO_X_prime = Integer.decode(tokens3.nextToken()).intValue();
            GYRO_Y_prime = Integer.decode(tokens3.nextToken()).intValue();
            GYRO_Z_prime = Integer.decode(tokens3.nextToken()).intValue();
            Integer.decode(tokens3.nextToken().substring(0, 1)).intValue();
            Log.i("Gyro","x : " + GYRO_X + " y : " + GYRO_Y + " z : " + GYRO_Z +
                   " prime_x : " + GYRO_X_prime + " prime_y : " + GYRO_Y_prime +
                   " prime_z : " + GYRO_Z_prime);
           }

            // Same four-bytes-per-axis layout as buf4, filled from the primed values.
            byte[] buf5 = new byte[12];

            // Example: a primed x of -8 gives '-','0','0','8'; 250 gives '2','5','0',' '.
            if(GYRO_X_prime >= 0) {
                buf5[0] = (byte)(GYRO_X_prime/100+48);
                buf5[1] = (byte)((GYRO_X_prime%100)/10+48);
                buf5[2] = (byte)(GYRO_X_prime%10+48);
                buf5[3] = 32;

            } else {
                GYRO_X_prime = GYRO_X_prime * -1;

                buf5[0] = 45;
                buf5[1] = (byte)((GYRO_X_prime)/100+48);
                buf5[2] = (byte)(((GYRO_X_prime)%100)/10+48);
                buf5[3] = (byte)((GYRO_X_prime)%10+48);
             }

            if(GYRO_Y_prime >= 0) {
                buf5[4] = (byte)(GYRO_Y_prime/100+48);
                buf5[5] = (byte)((GYRO_Y_prime%100)/10+48);
                buf5[6] = (byte)(GYRO_Y_prime%10+48);
                buf5[7] = 32;

            } else {
                GYRO_Y_prime = GYRO_Y_prime * -1;

                buf5[4] = 45;
                buf5[5] = (byte)((GYRO_Y_prime)/100+48);
                buf5[6] = (byte)(((GYRO_Y_prime)%100)/10+48);
                buf5[7] = (byte)((GYRO_Y_prime)%10+48);
             }

             if(GYRO_Z_prime >= 0) {
                buf5[8] = (byte)(GYRO_Z_prime/100+48);
                buf5[9] = (byte)((GYRO_Z_prime%100)/10+48);
                buf5[10] = (byte)(GYRO_Z_prime%10+48);
                buf5[11] = 32;

             } else {
                 GYRO_Z_prime = GYRO_Z_prime * -1;
                 Log.i("Gyro","prime_z : " + (GYRO_Z_prime * -1) + " prime_z_temp : " +GYRO_Z_prime );
                 buf5[8] = 45;
                 buf5[9] = (byte)((GYRO_Z_prime)/100+48);
                 buf5[10] = (byte)(((GYRO_Z_prime)%100)/10+48);
                 buf5[11] = (byte)((GYRO_Z_prime)%10+48);
              }

        // Mode 4 carries the twelve primed bytes.
        sendToRil_GyroResult((byte)4   ,   buf5,  12);
        // Formatted into the shared Logstr; this branch does not log it.
        Logstr = String.format("%x %x %x %x %x %x %x %x %x %x %x %x", buf5[0], buf5[1], buf5[2], buf5[3], buf5[4], buf5[5], buf5[6], buf5[7], buf5[8], buf5[9], buf5[10], buf5[11]);

         } catch (IOException e) {
            Log.i(TAG, "File open error");
         }

         Log.i(TAG, "com.android.samsungtest.Gyro_log_self");
        } else if (intent.getAction().equals("com.android.samsungtest.AUTO_ROTATE_ON")) {
          // Both setters and the read helper report through function 0x0d, the same function byte
          // the speaker test uses.
          autorotate_on();
        } else if (intent.getAction().equals("com.android.samsungtest.AUTO_ROTATE_OFF")) {
          autorotate_off();
        } else if (intent.getAction().equals("com.android.samsungtest.AUTO_ROTATE_READ")) {
          autorotate_read();
        } else if (intent.getAction().equals("android.net.wimax.WIMAX_LINE_TEST_NAMMODE")) {
          // The NAM-mode result comes as two extras, on and off, each defaulting to -1 when
          // absent; exactly one must be non-negative for a packet to be sent.
          ByteArrayOutputStream oStream = null;
          DataOutputStream oDos = null;
          int mStateValue = -1;

          oStream = new ByteArrayOutputStream();
          oDos = new DataOutputStream( oStream );

          phone = PhoneFactory.getDefaultPhone();
          int on = intent.getIntExtra("EXTRA_WIMAX_LINE_TEST_NAMMODE_ON_RETURNVAL", -1);
          int off = intent.getIntExtra("EXTRA_WIMAX_LINE_TEST_NAMMODE_OFF_RETURNVAL", -1);

          // Only "on" present: state 1 and its value is copied into off for the result byte. Both
          // or neither present: nothing is sent. Only "off" present: state 2 with that value.
          // Example: on 0, off missing gives [0x11, 0x11, 5, 1, 0].
          if (on >= 0 && off < 0) {
            mStateValue = 1;
            off = on;
          } else if (on >= 0 && off >= 0) {
            return ;
          } else if (on < 0 && off < 0) {
            return ;
          } else {
            mStateValue = 2;
          }

          Log.e(TAG, "WIMAX_LINE_TEST_NAMMODE");
          try{
            // Five bytes: request 0x11, function 0x11, length 5, state, result. writeByte keeps
            // only the low eight bits of the result value.
            oDos.writeByte( 0x11 );                    //request id
            oDos.writeByte( 0x11 );                    //oem function ID
            oDos.writeByte( 5 );                        //oem data size
            oDos.writeByte( mStateValue);                    //state
            oDos.writeByte( off );                    //result
            // The reply goes to mHandler with what 3; mHandler has no handler method, so the reply
            // is not acted on.
            phone.invokeOemRilRequestRaw(oStream.toByteArray(), mHandler.obtainMessage(3));
          } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
          }
        } else if (intent.getAction().equals("android.net.wimax.WIMAX_LINE_TEST_POWER")) {
          ByteArrayOutputStream oStream = null;
          DataOutputStream oDos = null;
          int mStateValue = -1;

          oStream = new ByteArrayOutputStream();
          oDos = new DataOutputStream( oStream );

          phone = PhoneFactory.getDefaultPhone();
          int on = intent.getIntExtra("EXTRA_WIMAX_LINE_TEST_POWER_ON_RETURNVAL", -1);
          int off = intent.getIntExtra("EXTRA_WIMAX_LINE_TEST_POWER_OFF_RETURNVAL", -1);

          // Same selection as the NAM-mode branch, but the states are 3 for on and 4 for off.
          if (on >= 0 && off < 0) {
            mStateValue = 3;
            off = on;
          } else if (on >= 0 && off >= 0) {
            return ;
          } else if (on < 0 && off < 0) {
            return ;
          } else {
            mStateValue = 4;
          }

          Log.e(TAG, "WIMAX_LINE_TEST_POWER");

          try{

            oDos.writeByte( 0x11 );                    //request id
            oDos.writeByte( 0x11 );                    //oem function ID
            oDos.writeByte( 5 );                        //oem data size
            oDos.writeByte( mStateValue);                    //state
            oDos.writeByte( off );                    //result
            // Reply tagged with what 4 on the same mHandler.
            phone.invokeOemRilRequestRaw(oStream.toByteArray(), mHandler.obtainMessage(4));
          } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
          }
        } else if (intent.getAction().equals("android.net.wimax.WIMAX_LINE_TEST_WRITEMAC")) {
          ByteArrayOutputStream oStream = null;
          DataOutputStream oDos = null;

          oStream = new ByteArrayOutputStream();
          oDos = new DataOutputStream( oStream );

          phone = PhoneFactory.getDefaultPhone();
          // Only the single return value is needed here; -1 means the extra was absent and nothing
          // is sent.
          int on = intent.getIntExtra("EXTRA_WIMAX_LINE_TEST_WRITEMAC_RETURNVAL", -1);
		  
		  if (on == -1) {
		
		   } else {
              if (on == -1) {
			
		  } else {
          Log.e(TAG, "WIMAX_LINE_TEST_WRITEMAC");

          try{
            oDos.writeByte( 0x11 );                    //request id
            oDos.writeByte( 0x11);                    //oem function ID
            oDos.writeByte( 5);                        //oem data size
            // State 7 marks the write-address result; the value from the extra is the result byte.
            oDos.writeByte( 7 );                    //state
            oDos.writeByte( on );                    //result
			phone.invokeOemRilRequestRaw(oStream.toByteArray(), mHandler.obtainMessage(5));
          } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
          }
        }
		  }
        } else if (intent.getAction().equals("android.net.wimax.WIMAX_LINE_TEST_READMAC")) {
          ByteArrayOutputStream oStream = null;
          DataOutputStream oDos = null;

          oStream = new ByteArrayOutputStream();
          oDos = new DataOutputStream( oStream );

          phone = PhoneFactory.getDefaultPhone();
          // The read result comes as a string: null sends nothing, "0" sends a plain result of 0,
          // and anything else is treated as the address in hexadecimal.
          String on = intent.getStringExtra("EXTRA_WIMAX_LINE_TEST_READMAC_RETURNVAL");
          if (on == null) {
          } else {
		  
		  if(on.equals("0"))
		  {
		  Log.e(TAG, "WIMAX_LINE_TEST_READMAC");

		  try{
					     
				// The result 0 path sends five bytes: request, function, the length byte 11, state
				// 8, result 0.
				oDos.writeByte( 0x11 );                    //request id
				oDos.writeByte( 0x11 );                    //oem function ID
				oDos.writeByte( 11 );                        //oem data size
				oDos.writeByte( 8 );                    //state
				oDos.writeByte( 0 );                    //result
			phone.invokeOemRilRequestRaw(oStream.toByteArray(), mHandler.obtainMessage(5));
			} catch(IOException e) {
			Log.e(TAG, "IOException while writing to stream");
		  }
		  }
		  else
		  {
		  // A leading "1" keeps leading zero bytes of the address. Example: "001122334455" becomes
		  // "1001122334455", whose toByteArray is [0x01, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55], so
		  // b[1] to b[6] are the six address bytes.
		  on = "1"+on;
		  Log.e(TAG, on);
		  // A string that is not valid hex throws NumberFormatException here, which the
		  // IOException handler does not catch. An input shorter than twelve hex digits yields a
		  // shorter array, so the b[6] read below throws.
		  BigInteger bi = new BigInteger(on, 16);
		  byte[] b = bi.toByteArray();
		  Log.e(TAG, "WIMAX_LINE_TEST_READMAC");

		  try{
					     
				oDos.writeByte( 0x11 );                    //request id
				oDos.writeByte( 0x11 );                    //oem function ID
				oDos.writeByte( 11 );                        //oem data size
				oDos.writeByte( 8 );                    //state
				oDos.writeByte( 1 );                    //result
				// Bytes 1 to 6 follow the result flag 1, making the eleven bytes the length byte
				// states.
				oDos.writeByte( b[1] );                    //result
				oDos.writeByte( b[2] );                    //result
				oDos.writeByte( b[3] );                    //result
				oDos.writeByte( b[4] );                    //result
				oDos.writeByte( b[5] );                    //result
				oDos.writeByte( b[6] );                    //result
			phone.invokeOemRilRequestRaw(oStream.toByteArray(), mHandler.obtainMessage(5));
          } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
          }
		  }
          }
        } else if (intent.getAction().equals("android.net.wimax.WIMAX_LINE_TEST_EEPROMWRITE")) {
          ByteArrayOutputStream oStream = null;
          DataOutputStream oDos = null;

          // Sent only for a non-negative value; a missing extra defaults to -1 and nothing
          // happens.
          int on = intent.getIntExtra("EXTRA_WIMAX_LINE_TEST_EEPROMWRITE_RETURNVAL", -1);
          if (on >= 0) {
            oStream = new ByteArrayOutputStream();
            oDos = new DataOutputStream( oStream );

            phone = PhoneFactory.getDefaultPhone();         
          Log.e(TAG, "WIMAX_LINE_TEST_EEPROMWRITE");
          try{
                       
            // Four bytes under function 0x13, with the value itself as the last byte and the reply
            // tagged what 6 on mHandler.
            oDos.writeByte( 0x11 );                    //request id
            oDos.writeByte( 0x13);                    //oem function ID
            oDos.writeByte( 4);                        //oem data size
            oDos.writeByte( on );                    //result
            phone.invokeOemRilRequestRaw(oStream.toByteArray(), mHandler.obtainMessage(6));
            } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
            }
          }
        }
    }

    /**
     * Turns accelerometer rotation off and writes 1 to the rotation_lock setting, then reports
     * through function 0x0d.
     */
    private void autorotate_off(){
        int result = 0x00;

        Log.i(TAG, "autorotate_off");
        Settings.System.putInt(mContext.getContentResolver(),
                          Settings.System.ACCELEROMETER_ROTATION,0);
       Settings.System.putInt(mContext.getContentResolver(),
                           "rotation_lock" , 1);

      // The rotation setting is written a second time and only this write's return value decides
      // the result: 1 if it was stored, 0 if not. The rotation_lock write does not affect the
      // result.
      if (!Settings.System.putInt(mContext.getContentResolver(),
                              Settings.System.ACCELEROMETER_ROTATION,0) ){
        Log.i(TAG, "NG");
      } else {
        Log.i(TAG, "OK");
        result = 0x01;
      }

      // Packet [0x11, 0x0d, 4, result].
      sendToRil_autorotateResult ((byte)result);

    }

    /**
     * Mirror of autorotate_off: rotation on, rotation_lock 0, result taken from the second
     * rotation write.
     */
    private void autorotate_on(){
      int result = 0x00;

      Log.i(TAG, "autorotate_on");
      Settings.System.putInt(mContext.getContentResolver(),
                          Settings.System.ACCELEROMETER_ROTATION, 1);
      Settings.System.putInt(mContext.getContentResolver(),
                          "rotation_lock" , 0);

      if (!Settings.System.putInt(mContext.getContentResolver(),
                          Settings.System.ACCELEROMETER_ROTATION, 1) ) {
        Log.i(TAG, "NG");
      } else {
        Log.i(TAG, "OK");
        result = 0x01;
      }

        sendToRil_autorotateResult((byte)result);

    }

    /**
     * Reads rotation_lock, not the accelerometer setting, and inverts it: 0 reports 1 (rotation
     * on), 1 reports 0, and any other value also reports 0. A missing setting reads as 0 and so
     * reports on.
     */
    private void autorotate_read(){
      int rotationstatusOn = 0x00;

      Log.i(TAG, "autorotate_read");
      rotationstatusOn = Settings.System.getInt(mContext.getContentResolver(),
                                  "rotation_lock", 0);
      Log.i(TAG, "rotationstatusOn :" + rotationstatusOn);

      if (rotationstatusOn == 0) {
        Log.i(TAG, "ON");
        rotationstatusOn = 1;
      } else if(rotationstatusOn == 1) {
        Log.i(TAG, "OFF");
        rotationstatusOn = 0;
      } else {
        Log.i(TAG, "NG");
        rotationstatusOn = 0;
      }

      sendToRil_autorotateResult((byte)rotationstatusOn);

    }
    /**
     * Sends the four-byte packet [0x11, 0x0d, 4, mode]. If the stream write failed, the partial
     * array is still sent.
     */
    private void sendToRil_autorotateResult(byte mode) {
        Log.d(TAG, "sendToRil_autorotateResult");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{

             oDos.writeByte( 0x11 );                    //request id
             oDos.writeByte( 0x0d );                    //oem function ID
             oDos.writeByte( 4 );                        //oem data size
             oDos.writeByte(mode);                    //state

        }catch(IOException e) {
          Log.e(TAG, "IOException while writing to stream");
        }
        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
        Log.d(TAG, "sendToRil_autorotateResult Send to RIL");
    }

    /**
     * Passes only when, for each axis, raw minus primed lies in -175..875 inclusive. Example: x
     * 100 and primed 50 gives 50, inside; primed 1000 gives -900, below the bound, so the whole
     * check fails.
     */
    private boolean check_GyroResult(){
        boolean state = false;

        int diffx = xyz_x - prime_x;
        int diffy = xyz_y - prime_y;
        int diffz = xyz_z - prime_z;

        if( (diffx >= -175  && diffy >= -175 && diffz >= -175 ) &&
            (diffx <=  875 && diffy <=  875 && diffz <=  875 )) {
            state = true;
        }

        return state;

    }
    /**
     * Builds [0x11, 0x15, len + 4, mode, buf[0..len-1]]. len must not exceed buf.length or the
     * loop throws; the length byte holds the low eight bits of len + 4.
     */
    private void sendToRil_GyroResult(byte mode ,   byte[] buf,  int len) {
        Log.d(TAG, "sendToRil_GyroResult");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );
        try{
            oDos.writeByte( 0x11 );                    //request id
            oDos.writeByte( 0x15 );                    //oem function ID
            oDos.writeByte( len+4 );                        //oem data size
            oDos.writeByte(mode);                    //state
             for(int count = 0; count < len; count++)
            oDos.writeByte(buf[count]);

            // Logs the static storage-state string, whatever value it last held.
            Log.i(TAG, "Status is : " + status);

           }catch(IOException e) {
              Log.e(TAG, "IOException while writing to stream");
        }
        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
        Log.d(TAG, "sendToRil_GyroResult Send to RIL");
    }

    /**
     * Returns the five-byte loopback packet for the given status. Only the low eight bits of
     * status are written, so 1 and 0 are the values the callers pass.
     */
    private byte[] setEndModeData(int status) {
        byte[] loopbackData = null;
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try {
            Log.e(TAG,"RilBroadcastreceiver setEndModeData"+ status);
            oDos.writeByte(OEM_FUNCTION_ID_CONFIGURATION);
            oDos.writeByte(OEM_CFG_SET_AUDIO_LOOPBACK_TEST);                       // Loopback (0x4)
            oDos.writeByte(IPC_FACTORY_AUTO_CDMA_COMMAND_LENGTH_LOOPBACK);
            oDos.writeByte(IPC_FACTORY_AUTO_CDMA_MODE_AUDIO_LOOPBACK_RECEIVER);      //receiver
            oDos.writeByte(status);
        } catch (IOException e) {
            // A write failure returns null, which the loopback branch treats as nothing to send.
            return loopbackData;
        }

        loopbackData = oStream.toByteArray();
        return loopbackData;
    }

    /**
     * Packet [17, 4, 5, func_id, result bytes]. The length byte stays 5, matching a one-character
     * result such as "P" or "F".
     */
    private void sendFactoryProcessTestResult(byte func_id, String result) {

       ByteArrayOutputStream oStream = new ByteArrayOutputStream();
       DataOutputStream oDos = new DataOutputStream( oStream );

       Log.i(TAG,"Sending factory test result " + func_id + " result " + result);
       try {
          oDos.writeByte( OEM_FUNCTION_ID_FACTORY );                    //request id(17)
          oDos.writeByte( OEM_FACTORY_SET_PROCESS_TEST );                    //oem function ID(4)
          oDos.writeByte( IPC_FACTORY_AUTO_CDMA_COMMAND_LENGTH );                        //oem data size(5)
          oDos.writeByte(func_id );                    //state
          // writeBytes writes the low byte of each character, one byte per char.
          oDos.writeBytes( result );                    //result

          // Uses the phone field as it stands; the caller must assign it first, as the
          // SendResultToRil branch does.
          phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);

      } catch(IOException e) {
          Log.d(TAG,"IOException in getServMQueryData!!!");
       }
    }
    /**
     * Packet [17, 5, 5, read_type, index]; no reply message is passed, so any answer is not
     * delivered back here.
     */
    private void sendFactoryProcessTestGetResult(byte read_type, byte index) {

       ByteArrayOutputStream oStream = new ByteArrayOutputStream();
       DataOutputStream oDos = new DataOutputStream( oStream );

       Log.i(TAG,"Getting factory test result " + read_type );

       Log.i(TAG," read_type="+read_type);

        Log.i(TAG," index=" + index);

       try {
          oDos.writeByte( OEM_FUNCTION_ID_FACTORY );                    //request id(17)
          oDos.writeByte( OEM_FACTORY_GET_PROCESS_TEST );                    //oem function ID(5)
          oDos.writeByte( IPC_FACTORY_AUTO_CDMA_COMMAND_LENGTH );                        //oem data size(5)
          oDos.writeByte(read_type );                    //state
          oDos.writeByte(index);                    //result

          // Like the set variant, relies on the caller having assigned phone.
          phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
       } catch(IOException e) {
          Log.d(TAG,"IOException in getServMQueryData!!!");
       }
    }

    /**
     * Mounted and read-only mounted both map to 1; every other state, including unmounted or
     * removed, sends 0.
     */
    private void checkExtMemoryStatus() {
        Log.d(TAG, "checkExtMemoryStatus");
        byte mediaStatus = 0x00;

        String query = Environment.getExternalStorageState();
        Log.i(TAG,"Current status of ext storage is " + query);

        if(query.equals(Environment.MEDIA_MOUNTED)) {
          Log.d(TAG, "MEDIA_MOUNTED or MEDIA_MOUNTED_READ_ONLY");
          mediaStatus = 0x01;
        } else if(query.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
          Log.d(TAG, "MEDIA_MOUNTED or MEDIA_MOUNTED_READ_ONLY");
          mediaStatus = 0x01;
        }

        sendToRil_ExtMemStatus(mediaStatus);

    }

    /**
     * Four-byte packet [0x11, 0x01, 4, mode].
     */
    private void sendToRil_ExtMemStatus(byte mode) {
        Log.d(TAG, "sendToRil_ExtMemStatus");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{

             oDos.writeByte( 0x11 );                    //request id
             oDos.writeByte( 0x01 );                    //oem function ID
             oDos.writeByte( 4 );                        //oem data size
             oDos.writeByte(mode);                    //state

             Log.i(TAG, "Status is : " + mode);

            }catch(IOException e) {
             Log.e(TAG, "IOException while writing to stream");
            }

            phone = PhoneFactory.getDefaultPhone();
            phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
            Log.d(TAG, "Send to RIL");
    }

    /**
     * Starts SensorReadingService; results are not read here.
     */
    private void startOrientationSensor() {
      Log.d(TAG, "startOrientationSensor");
        Intent serviceIntent = new Intent(mContext, SensorReadingService.class);
        mContext.startService(serviceIntent);
    }

    /**
     * Five-byte packet [0x11, 0x02, 5, 0, status]. The int is cast to a byte, so only its low
     * eight bits survive; 256 is sent as 0.
     */
    private void sendToRil_TempSensor_State(int data) {
        Log.d(TAG, "sendToRil_TempSensor_SensorState");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;
        int size = 5;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{

            oDos.writeByte( 0x11 );                    //request id
            oDos.writeByte( 0x02 );                    //oem function ID
            oDos.writeByte( size );                        //oem data size
            // The literal 0 takes the place of MS_RESULT.
            oDos.writeByte(0);                    //shipment test type
            oDos.writeByte( (byte)data);

            Log.i(TAG, "DATA : " + data + "SIZE : " + size);
            Log.d(TAG, "Shipment test type is : " + MS_RESULT);

        } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
        }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
    }

    /**
     * Packet [0x11, 0x02, 5 + data length, MS_TEMP, status, data]. Example: data "123" gives a
     * length byte of 8 and ends with '1','2','3'. Data longer than 250 characters wraps the length
     * byte, since only its low eight bits are written.
     */
    private void sendToRil_TempSensor_TemperatureData(int status, String data) {
        Log.d(TAG, "sendToRil_TempSensor_TemperatureData");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;
        int size;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );
        // Null data counts as zero length, so the packet shrinks to the five-byte header form.
        size =  5 + (data != null ? data.length() : 0);

        try{

         oDos.writeByte( 0x11 );                    //request id
            oDos.writeByte( 0x02 );                    //oem function ID
            oDos.writeByte( size );                        //oem data size
            oDos.writeByte(MS_TEMP);                    //shipment test type
            oDos.writeByte( (byte)status);
            // Skipped for null data, matching the size computed above.
            if (data != null) {
              oDos.writeBytes(data);
            }

            Log.i(TAG, "DATA : " + data);
            Log.d(TAG, "Shipment test type is : " + MS_TEMP);

        } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
        }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
    }

    /**
     * Same layout as the temperature sender, with MS_ADC as the type byte.
     */
    private void sendToRil_TempSensor_ADCValues(int status, String data) {

        Log.d(TAG, "sendToRil_TempSensor_ADCValues");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;
        int size;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );
        size =  5 + (data != null ? data.length() : 0);

        try{

         oDos.writeByte( 0x11 );                    //request id
            oDos.writeByte( 0x02 );                    //oem function ID
            oDos.writeByte( size);                        //oem data size
            oDos.writeByte(MS_ADC);                    //shipment test type
            oDos.writeByte( (byte)status);
            if (data != null) {
              oDos.writeBytes(data);
            }

            Log.i(TAG, "DATA : " + data);
            Log.d(TAG, "Shipment test type is : " + MS_ADC);

        } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
        }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
    }

    /**
     * Same layout again, with MS_DAC as the type byte.
     */
    private void sendToRil_TempSensor_DACValues(int status, String data) {

        Log.d(TAG, "sendToRil_TempSensor_DACValues");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;
        int size;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );
        size =  5 + (data != null ? data.length() : 0);

        try {

         oDos.writeByte( 0x11 );                    //request id
         oDos.writeByte( 0x02 );                    //oem function ID
         oDos.writeByte( size );                        //oem data size
            oDos.writeByte(MS_DAC);                    //shipment test type
            oDos.writeByte( (byte)status);
            if (data != null) {
              oDos.writeBytes(data);
            }

            Log.i(TAG, "DATA : " + data);
            Log.d(TAG, "Shipment test type is : " + MS_DAC);

        } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
        }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
    }

    /**
     * Fixed five bytes with MS_SELF_TEST as the type and the status as the last byte.
     */
    private void sendToRil_TempSensor_SelfTest(int data) {
        Log.d(TAG, "sendToRil_TempSensor_SelfTest");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;
        int size = 5;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{

            oDos.writeByte( 0x11 );                    //request id
            oDos.writeByte( 0x02 );                    //oem function ID
            oDos.writeByte( size );                        //oem data size
            oDos.writeByte(MS_SELF_TEST);                    //shipment test type
            oDos.writeByte( (byte)data);

            Log.i(TAG, "DATA : " + data + "SIZE : " + size);
            Log.d(TAG, "Shipment test type is : " + MS_SELF_TEST);

        }catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
        }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
    }

    /**
     * Every speaker action sends [0x11, 0x0d, 4, mode], with mode 1.
     */
    private void sendToRil_SpeakerTestResult(byte mode) {
        Log.e(TAG, "sendToRil_SpeakerTestResult");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{

         oDos.writeByte( 0x11 );                    //request id
            // Same function byte as the auto-rotate report; the modem sees only the mode byte to
            // tell them apart.
            oDos.writeByte( 0x0d );                    //oem function ID
            oDos.writeByte( 4 );                        //oem data size
            oDos.writeByte(mode);                    //state

            Log.e(TAG, "Status is : " + mode);

        }catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
        }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
        Log.e(TAG, "Send to RIL");
    }

    /**
     * Launches the camera activity on the rear camera (camera_id 0) with flash_enable 1 and
     * ommision_test true, in a new task.
     */
    private void TurnOnFlash() {
        Log.i(TAG, "TurnOnFlash");

        Log.i(TAG, "FlashOn");
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClassName("com.android.samsungtest.FactoryTest", "com.android.samsungtest.camera.Camera");
      i.putExtra("flash_enable", 1);
      i.putExtra("camera_id", 0);
      i.putExtra("ommision_test", true);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mContext.startActivity(i);

        // The first launch only marks the camera as started. Later launches before a stop also
        // broadcast CameraStart.Status, asking the running activity to report its state.
        if (!mCameraStarted) {
            Log.i(TAG, "Status set true");
            mCameraStarted = true;
        } else {
            Log.i(TAG, "Status check");
            Intent cameraStatus = new Intent("com.android.samsungtest.CameraStart.Status");
            mContext.sendBroadcast(cameraStatus);
        }
    }

    /**
     * Only broadcasts the stop status request; the flash is turned off by whichever component
     * receives it.
     */
    private void TurnOffFlash() {
        Log.i(TAG, "TurnOffFlash");
      Intent cameraStop = new Intent("com.android.samsungtest.CameraStop.Status");
      mContext.sendBroadcast(cameraStop);

      mCameraStarted = false;
    }
    /**
     * Front preview uses camera_id 1; rear uses 0. Both set ommision_test and follow the same
     * mCameraStarted rule as TurnOnFlash.
     */
    private void frontCameraPreview() {
        Log.i(TAG, "Front");

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClassName("com.android.samsungtest.FactoryTest", "com.android.samsungtest.camera.Camera");
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.putExtra("camera_id", 1);
      i.putExtra("ommision_test", true);
      mContext.startActivity(i);

        if (!mCameraStarted) {
            Log.i(TAG, "Status set true");
            mCameraStarted = true;
        } else {
            Log.i(TAG, "Status check");
            Intent cameraStatus = new Intent("com.android.samsungtest.CameraStart.Status");
            mContext.sendBroadcast(cameraStatus);
        }
    }

    /**
     * Rear preview without the flash extra.
     */
    private void rearCameraPreview() {
        Log.i(TAG, "Rear");
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClassName("com.android.samsungtest.FactoryTest", "com.android.samsungtest.camera.Camera");
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.putExtra("camera_id", 0);
      i.putExtra("ommision_test", true);
      mContext.startActivity(i);

        if (!mCameraStarted) {
            Log.i(TAG, "Status set true");
            mCameraStarted = true;
        } else {
            Log.i(TAG, "Status check");
            Intent cameraStatus = new Intent("com.android.samsungtest.CameraStart.Status");
            mContext.sendBroadcast(cameraStatus);
        }
    }

    /**
     * Broadcasts the stop request and clears the started flag so the next launch is treated as the
     * first one again.
     */
    private void CameraStop() {
        Log.i(TAG, "CameraStop");
      Intent cameraStop = new Intent("com.android.samsungtest.CameraStop.Status");
      mContext.sendBroadcast(cameraStop);

      mCameraStarted = false;
    }

    /**
     * Four-byte packet [0x11, 0x07, 4, data], with data cut to its low eight bits.
     */
    private void sendCameraStartStatus(int data) {
        Log.d(TAG, "sendCameraStartStatus");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;
        int size = 4;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{
             oDos.writeByte( 0x11 );                    //request id
             oDos.writeByte( 0x07 );                    //oem function ID
             oDos.writeByte( size );                        //oem data size
             oDos.writeByte(data);                    //state

             Log.i(TAG, "Status is : " + data);

        // Inside the try, so a failed stream write skips the send entirely; most other senders
        // send the partial array instead.
        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);

        } catch(IOException e) {
            Log.e(TAG, "IOException while writing to stream");
       }

        Log.d(TAG, "Send to RIL - sendCameraStartStatus");

    }

    /**
     * Identical packet to sendCameraStartStatus; start and stop reports differ only in when they
     * are sent.
     */
    private void sendCameraStopStatus(int data) {
        Log.d(TAG, "sendCameraStopStatus");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;
        int size = 4;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{
             oDos.writeByte( 0x11 );                    //request id
             oDos.writeByte( 0x07 );                    //oem function ID
             oDos.writeByte( size );                        //oem data size
             oDos.writeByte(data);                    //state

             Log.i(TAG, "Status is : " + data);

             phone = PhoneFactory.getDefaultPhone();
             phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);

        }catch(IOException e) {
           Log.e(TAG, "IOException while writing to stream");
           }

        Log.d(TAG, "Send to RIL - sendCameraStopStatus");
    }

    /**
     * Mounted or read-only gives 2, no filesystem or checking gives 1, and every other state gives
     * 0.
     */
    private void DFT_checkExtMemoryStatus() {
        Log.d(TAG, "checkExtMemoryStatus");
        byte mediaStatus = 0x00;

        String query = Environment.getExternalStorageState();
        Log.i(TAG,"Current status of ext storage is " + query);

        if(query.equals(Environment.MEDIA_MOUNTED)) {
          Log.d(TAG, "MEDIA_MOUNTED or MEDIA_MOUNTED_READ_ONLY");
          mediaStatus = 0x02;
        } else if(query.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
          Log.d(TAG, "MEDIA_MOUNTED or MEDIA_MOUNTED_READ_ONLY");
          mediaStatus = 0x02;
        } else if(query.equals(Environment.MEDIA_NOFS)) {
          Log.d(TAG, "MEDIA_NOFS or MEDIA_CHECKING");
          mediaStatus = 0x01;
        } else if(query.equals(Environment.MEDIA_CHECKING)) {
          Log.d(TAG, "MEDIA_NOFS or MEDIA_CHECKING");
          mediaStatus = 0x01;
        }

        sendToRil_DFT_ExtMemStatus(mediaStatus);

    }

    /**
     * Four-byte packet under function 0x0A.
     */
    private void sendToRil_DFT_ExtMemStatus(byte mode) {
        Log.d(TAG, "sendToRil_ExtMemStatus");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{

             oDos.writeByte( 0x11 );                    //request id
             oDos.writeByte( 0x0A );                    //oem function ID
             oDos.writeByte( 4 );                        //oem data size
             oDos.writeByte(mode);                    //state

             Log.i(TAG, "Status is : " + mode);

            }catch(IOException e) {
             Log.e(TAG, "IOException while writing to stream");
            }

            phone = PhoneFactory.getDefaultPhone();
            phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
            Log.d(TAG, "Send to RIL");
    }

    /**
     * Runs from mInactivityHandler case 1, fifteen seconds after the first RESETACK. Packet [17,
     * 11, 4, 2].
     */
    private void sendToRilFactoryResetResult() {
    phone = PhoneFactory.getDefaultPhone();
    Log.d(TAG, "sendToRilFactoryResetResult");
    ByteArrayOutputStream oStream = new ByteArrayOutputStream();
    DataOutputStream oDos = new DataOutputStream(oStream);
    try {
      oDos.writeByte(OEM_FUNCTION_ID_FACTORY);
      oDos.writeByte(11);
      oDos.writeByte(4);
      oDos.writeByte(2);
    } catch (IOException e) {
        Log.e(TAG, "IOException while writing to stream");
    }
      phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
    }


    /**
     * Runs from case 3 after each SELECTIVEACK. Packet [17, 15, 4, 2].
     */
    private void sendToRilSelectiveResetResult() {
     phone = PhoneFactory.getDefaultPhone();
     Log.d(TAG, "sendToRilSelectiveResetResult");
     ByteArrayOutputStream oStream = new ByteArrayOutputStream();
     DataOutputStream oDos = new DataOutputStream(oStream);
    try {
      oDos.writeByte(OEM_FUNCTION_ID_FACTORY);
      oDos.writeByte(15);
      oDos.writeByte(4);
      oDos.writeByte(2);
    } catch (IOException e) {
      Log.e(TAG, "IOException while writing to stream");
    }
       phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
    }

    /**
     * Packet [17, 5, 4, 1]. Unlike the other senders, it passes a reply message, so the modem's
     * answer comes back to mInactivityHandler as what 2.
     */
    private void getDataFromRilFactory() {
       Log.d(TAG,"getDataFromRilFactory!!!!!!!");
       phone = PhoneFactory.getDefaultPhone();
       ByteArrayOutputStream oStream = new ByteArrayOutputStream();
       DataOutputStream oDos = new DataOutputStream(oStream);

       try {
           oDos.writeByte(OEM_FUNCTION_ID_FACTORY);
           oDos.writeByte(OEM_FACTORY_GET_PROCESS_TEST);
           oDos.writeByte(4);
           oDos.writeByte(1);
       } catch (IOException e) {
           Log.e(TAG, "IOException while writing to stream");
      }
      Log.d(TAG, "getdatafromrilfactory");
      // The reply is delivered to mInactivityHandler's thread, which then starts TestResult with
      // the returned bytes.
      phone.invokeOemRilRequestRaw(oStream.toByteArray(), mInactivityHandler.obtainMessage(2));
      Log.d(TAG,"invokeOemRilRequestRaw!!!!!!!");
   }

    /**
     * Only logs the path; no mount is attempted.
     */
    private void mount(String path) {
        Log.e(TAG, "mount " + path);
}

    /**
     * Formats with the platform Formatter for mContext, giving text such as "12.34 GB", which
     * startMemorySizeCheck parses.
     */
    private String formatSize(long sizeBytes)
  {
   return Formatter.formatFileSize(mContext, sizeBytes);
}

    /**
     * Packet [0x11, 0x0E, 5, 0, mode]; the fourth byte 0 marks the format result among the three
     * 0x0E reports.
     */
    private void sendToRil_MemoryFormatResult(byte mode) {
        Log.e(TAG, "sendToRil_MemoryFormatResult");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{
         oDos.writeByte( 0x11 );                    //request id
         oDos.writeByte( 0x0E );                    //oem function ID
         oDos.writeByte( 5 );                        //oem data size
         oDos.writeByte(0);                    //state
         oDos.writeByte(mode);                    //state

         Log.e(TAG, "Status is : " + mode);
        }catch(IOException e) {
         Log.e(TAG, "IOException while writing to stream");
       }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
        Log.e(TAG, "Send to RIL");
}
    /**
     * Blocks the receiver thread for one second when external storage is not mounted, then judges
     * the data partition, not external storage.
     */
    private void startMemoryFormatCheck() {
        Log.e(TAG, "startMemoryFormatCheck()");
        boolean bStatus;

        // Stored in the static status field, which other methods also read.
        status = Environment.getExternalStorageState();
        // The mounted case does nothing; only the unmounted case logs, calls mount and sleeps.
        if((status.equals(Environment.MEDIA_MOUNTED)) == true || (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) ==  true){
          }else{
         Log.e(TAG, "MEDIA_MOUNTED or MEDIA_MOUNTED_READ_ONLY");
         mount(Environment.getExternalStorageDirectory().toString());
         SystemClock.sleep(1000);
          }

        // Block counts are widened to long before multiplying, so the byte totals do not overflow
        // for large partitions.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        long totalSpace = totalBlocks * blockSize;
        long availableSpace = availableBlocks * blockSize;
        // Reports 1 only when the data partition has both a nonzero total and some free space; a
        // full partition reports 0.
        bStatus = totalSpace > 0 && availableSpace > 0;

        if (bStatus) {
         sendToRil_MemoryFormatCheckResult ((byte)0x01);
        } else {
             sendToRil_MemoryFormatCheckResult ((byte)0x00);
        }
    }
    /**
     * Packet [0x11, 0x0E, 5, 2, mode].
     */
    private void sendToRil_MemoryFormatCheckResult(byte mode) {
        Log.e(TAG, "sendToRil_MemoryFormatCheckResult");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{
         oDos.writeByte( 0x11 );                    //request id
         oDos.writeByte( 0x0E );                    //oem function ID
         oDos.writeByte( 5 );                        //oem data size
         oDos.writeByte(2);                    //state
         oDos.writeByte(mode);                    //state

         Log.e(TAG, "Status is : " + mode);
        }catch(IOException e) {
         Log.e(TAG, "IOException while writing to stream");
       }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
        Log.e(TAG, "Send to RIL");
}
    /**
     * Measures free space on the data partition, formats it as text and turns the whole number of
     * gigabytes into a size class from 0 to 9.
     */
    private void startMemorySizeCheck() {
        Log.e(TAG, "startMemorySizeCheck()");

        status = Environment.getExternalStorageState();
        if((status.equals(Environment.MEDIA_MOUNTED)) == true || (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) ==  true){
          }else{
         Log.e(TAG, "MEDIA_MOUNTED or MEDIA_MOUNTED_READ_ONLY");
         mount(Environment.getExternalStorageDirectory().toString());
         SystemClock.sleep(1000);
          }

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        long totalSpace = totalBlocks * blockSize;
        long availableSpace = availableBlocks * blockSize;

        Log.e(TAG,"totalSpace="+totalSpace);
        Log.e(TAG,"availableSpace="+availableSpace);

        String TotalSize = formatSize(totalSpace);
        String availableSize = formatSize(availableSpace);

        Log.e(TAG,"total="+TotalSize);
        Log.e(TAG,"available="+availableSize);

        // Only a value shown in gigabytes is classified. Anything the formatter shows in a smaller
        // unit, such as "512 MB", has no "GB" and reports 0.
        int index = availableSize.indexOf("GB");
        if(index!= -1)
        {
        String GB = (availableSize.substring(0,index));
        int index2 = GB.indexOf(".");
        // The fraction is dropped before parsing. Example: "12.34 GB" gives "12"; "12 GB" gives
        // "12 " and Float.valueOf ignores the trailing space.
        if (index2 != -1) GB = GB.substring(0,index2);
        float availablesize = Float.valueOf(GB).floatValue();
        Log.e(TAG,"availablesize=" + availablesize);

        byte mode = 0;

          // Each step is a power of two. Example: 12 GB is at least 8, so mode 4; 300 GB gives 9
          // and 1 GB gives 1.
          if(availablesize >= 256)
          mode = 9;
          else if(availablesize >= 128)
          mode = 8;
          else if(availablesize >= 64)
          mode = 7;
          else if(availablesize >= 32)
          mode = 6;
          else if(availablesize >= 16)
          mode = 5;
          else if(availablesize >= 8)
          mode = 4;
          else if(availablesize >= 4)
          mode = 3;
          else if(availablesize >= 2)
          mode = 2;
          else if(availablesize >= 1)
          mode = 1;
          else if(availablesize < 1)
          mode = 0;

          // Packet [0x11, 0x0E, 5, 1, mode].
          sendToRil_MemorySizeCheckResult (mode);
         } else {
          sendToRil_MemorySizeCheckResult ((byte)0);
         }
    }
    /**
     * Fourth byte 1 marks the size result among the 0x0E reports.
     */
    private void sendToRil_MemorySizeCheckResult(byte mode) {
        Log.e(TAG, "sendToRil_MemoryFormatResult");
        ByteArrayOutputStream oStream = null;
        DataOutputStream oDos = null;

        oStream = new ByteArrayOutputStream();
        oDos = new DataOutputStream( oStream );

        try{
         oDos.writeByte( 0x11 );                    //request id
         oDos.writeByte( 0x0E );                    //oem function ID
         oDos.writeByte( 5 );                        //oem data size
         oDos.writeByte(1);                    //state
         oDos.writeByte(mode);                    //state

         Log.e(TAG, "Status is : " + mode);
        }catch(IOException e) {
         Log.e(TAG, "IOException while writing to stream");
       }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
        Log.e(TAG, "Send to RIL");
}
    /**
     * Four bytes [0x11, 0x14, 5, 1] are sent; the length byte counts one more byte than is
     * written.
     */
    private void sendToRilGripSensorStart(){
      Log.i(TAG, "sendToRilGripSensorStart");

            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            DataOutputStream oDos = new DataOutputStream( oStream );

            try {
                oDos.writeByte( 0x11 );    // oem request (0x11)
                oDos.writeByte( 0x14 );    // oem function ID (0x14)
                oDos.writeByte( 0x05 );  // Data length (0x05)
                // write(int) writes the low eight bits, the same as writeByte here.
                oDos.write( 1 );
            } catch (IOException e) {
                e.printStackTrace();
            }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
        Log.e(TAG, "Send to RIL");
    }
    /**
     * Same packet as the start sender, with 0 as the last byte.
     */
    private void sendToRilGripSensorStop(){
      Log.i("grip", "sendToRilGripSensorstop");

            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            DataOutputStream oDos = new DataOutputStream( oStream );

            try {
                oDos.writeByte( 0x11 );   // oem request (0x11)
                oDos.writeByte( 0x14 );  // oem function ID (0x14)
                oDos.writeByte( 0x05 );   // Data length (0x05)
                oDos.write( 0 );
            } catch (IOException e) {
                e.printStackTrace();
            }

        phone = PhoneFactory.getDefaultPhone();
        phone.invokeOemRilRequestRaw(oStream.toByteArray(), null);
        Log.e(TAG, "Send to RIL");
    }


   /**
    * Shared by the gyro branches to hold their last formatted byte dump.
    */
   String Logstr;

   /**
    * Returns the file's first read, at most six bytes, minus its last byte. Example: "25\n" gives
    * "25". A zero-byte read returns null; an open failure is logged and rethrown so the caller's
    * FileNotFoundException handler runs.
    */
   private String getValueFromFile(String path) throws IOException {
       // Six bytes bounds what the temperature text can be; a longer file is cut to its first six
       // bytes before the last one is dropped.
       byte[] buf = new byte[6];
       for (int i = 0; i < buf.length; i++) {
           buf[i] = 0;
       }

       InputStream fis;
       try {
           fis = new FileInputStream (new File(path));
       } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("GyroscopeSensorTest", "IOException : " + e);
            throw e;
       }
       int letti = fis.read(buf);
       String ret_val = null;

       if (letti != 0) {
           // Drops the last byte read, which is the line end when the file ends in a newline.
           ret_val = new String(buf, 0, letti - 1);
       }
       fis.close();
       return ret_val;
   }
}
