package com.android.samsungtest.FactoryTest;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import stubs.telephony.Phone;
import stubs.telephony.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class MmiCheck extends BroadcastReceiver {

    private ContentResolver mContentResolver;
    private Intent mIntent;
    private Phone mPhone;

    /* 0:ReadData, 1:SMSInput, 2:Send*/
    private final String sms = "content://sms";
    private final int READDATA = 0;
    private final int SMSINPUT = 1;
    private final int RETURNDATA = 2;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContentResolver = context.getContentResolver();
        mIntent = intent;

        int type = 0;
        try {
            // A missing or non-numeric TYPE makes parseInt throw. The error is logged and nothing
            // else happens. Unknown numbers fall to the default case and are ignored.
            type = Integer.parseInt(intent.getStringExtra("TYPE"));
        } catch (Exception e) {
            Log.e("MMI Check", "enter Type error: " + e.toString());
            return;
        }
        Log.i("MMI Check", "enter Type=" + type);

        switch (type) {
        case READDATA:
            Intent i = new Intent();
            i.setAction("com.android.samsungtest.FactoryTest.MMICHECK_READDATA");
            context.sendBroadcast(i);
            break;
        case SMSINPUT:
            Log.i("MMI Check", "SMS input start");
            if (smsInput()) {
                Toast.makeText(context, "MMI Check: SMS saved", 1000).show();
            } else {
                Toast.makeText(context, "MMI Check: SMS saved error", 1000).show();
            }
            Log.i("MMI Check", "SMS input end");
            break;
        case RETURNDATA:
            Log.i("MMI Check", "Send Data start");
            readData(intent.getStringExtra("DATA"));
            Log.i("MMI Check", "Send Data end");
            break;
        default:
            break;
        }
    }

	/**
	 * Expects DATA as the address, then the headTxt delimiter, then the body, then endTxt. If
	 * either split leaves too few parts, or DATA or SMS is missing, the exception is caught and
	 * false is returned without inserting anything.
	 */
	private boolean smsInput() {

        boolean result = false;
        ContentValues values = new ContentValues();

        String data = mIntent.getStringExtra("DATA");
        byte[] tmp;
        try {
            Log.i("MMI Check", "SMS input Data: " + data);

            int type = Integer.parseInt(mIntent.getStringExtra("SMS"));

            String headTxt = new String(new byte[] { 0x2C, 0x22, 0x02 });
            String endTxt = new String(new byte[] { 0x03, 0x22 });

            // String.split treats each delimiter as a regular expression. Index 0 is the address,
            // and the text after the first delimiter is split again to take the body.
            String[] number = data.split(headTxt);
            String[] body = number[1].split(endTxt);

            values.put("address", number[0]);

            // SMS values outside 0 to 3 put no type, but the row is still inserted.
            switch (type) {
                case 0: values.put("type", 1); break;   // SMS_INBOX
                case 1: values.put("type", 3); break;   // SMS_DRAFT
                case 2: values.put("type", 4); break;   // SMS_OUTBOX
                case 3: values.put("type", 2); break;   // SMS_SENT
            }

            Calendar cal = Calendar.getInstance();
            values.put("date", cal.getTimeInMillis());

            tmp = body[0].getBytes();
            // Each byte equal to 0x02 in the body is rewritten as 0x20 before the body is stored.
            for (int i=0; i<tmp.length; i++) {
                if (tmp[i] == 0x02)
                    tmp[i] = 0x20;
            }
            values.put("body", new String(tmp));
            mContentResolver.insert(Uri.parse(sms), values);

            result = true;

        } catch (Exception e) {
            Log.e("MMI Check", "SMS input err\n" + e.toString());
            result = false;
        }
        return result;
	}

	private void readData(String data) {

		// Fixed command bytes placed at the start of every request built by sendData.
		int fcmd = 0x11;
		int scmd = 0x08;

		mPhone = PhoneFactory.getDefaultPhone();
		Log.i("MMI Check", "sendData(fcmd,scmd,data) = " + new String(sendData(fcmd, scmd, data))
				+ "data length = " + data.length());
		// sendData is called again here, so the logged buffer and the sent buffer are built
		// separately from the same input.
		mPhone.invokeOemRilRequestRaw(sendData(fcmd, scmd, data), null);
	}

	/**
	 * Builds the buffer as firstCmd, secondCmd, a length byte equal to data.length() + 3, then the
	 * low byte of each char. For example, "AB" gives 0x11 0x08 0x05 0x41 0x42. writeByte keeps
	 * only the low 8 bits, so 253 characters give a length byte of 0.
	 */
	private byte[] sendData (int firstCmd, int secondCmd, String data)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream ();
        DataOutputStream dos = new DataOutputStream (bos);
		byte[] bs = null;
        try {
            dos.writeByte (firstCmd);
            dos.writeByte (secondCmd);
			dos.writeByte (data.length() + 3);
            dos.writeBytes (data);
        }
        catch (IOException e) {
			return bs;
			}
        bs = bos.toByteArray ();

        return bs;
    }
}
