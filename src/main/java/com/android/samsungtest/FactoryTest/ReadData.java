/*
 * Answers a broadcast by gathering counts and sizes from several content providers into one
 * semicolon-separated report, then broadcasting it back within the same package. dataCheck queries
 * each source in a fixed order, each in its own try block. A failed source still appends the same
 * number of fields as a successful one, so later fields keep their positions. Slots with no data
 * source are filled with NA.
 */
package com.android.samsungtest.FactoryTest;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ReadData extends BroadcastReceiver
{
    private ContentResolver mContentResolver;
    private final String contact = "content://com.android.contacts/contacts";
    private final String sms = "content://sms";
    private final String image = "content://media/internal/images/media";
    private final String audio = "content://media/internal/audio/media";
    private final String video = "content://media/internal/video/media";
    private final String calls = "content://logs/call";
    private final String ringtone = "content://settings/system";
    private final String wallpaper = "content://settings/system";
    private final String calendar = "content://calendar/events";
    private final String memo = "content://com.samsung.sec.android/memo/all";
    
    /**
     * The report is built synchronously before sendBroadcast, so the reply intent carries the
     * finished DATA string together with TYPE "2".
     */
    @Override
    
    public void onReceive(Context context, Intent intent)
    {
        Log.i("MMI Check", "Read data start");
        
        mContentResolver = context.getContentResolver();
        Intent i = new Intent();
        i.setAction("com.android.samsungtest.FactoryTest.MMICHECK");
        // Setting the package limits delivery of the reply to receivers in this application's own
        // package.
        i.setPackage(context.getPackageName());
        i.putExtra("TYPE", "2");
        i.putExtra("DATA", dataCheck());
        
        Log.i("MMI Check", "Read data end");
        context.sendBroadcast(i);
    }

    /**
     * Fields come in this order: image, video and audio as count/MB, an NA/NA slot, contacts,
     * calendar events, another NA/NA slot, memos, four SMS counts, three call counts, two NA, the
     * ringtone title, the wallpaper name, and two more NA; every field ends with ';'.
     */
    private String dataCheck()
    {
        StringBuffer buf = new StringBuffer();
        Cursor curs;
        double size = 0;
        
        try
        {
            curs = mContentResolver.query(Uri.parse(image), new String[] { "_size" }, null, null, null);
            
            while(curs.moveToNext())
            {
                // Each size is read as an int and summed into a double, so the total is not
                // limited to int range.
                size += curs.getInt(0);
            }
            
            // Bytes are converted to MB and then cut to two decimals. For example, 5,767,168 bytes
            // gives 5.5, and 734,003 bytes gives 0.69.
            size = size / (1024 * 1024);
            size = Math.floor(size * 100) / 100;
            
            buf.append(curs.getCount() + "/" + size + ";");
            curs.close();
        }
        catch(Exception e)
        {
            Log.e("Read Data", "image check(internal) error : " + e.toString());
            
            buf.append("0/0;");
        }
        
        try
        {
            curs = mContentResolver.query(Uri.parse(video), new String[] { "_size" }, null, null, null);
            
            // The running total is reset here because it still holds the image sum.
            size = 0;
            
            while(curs.moveToNext())
            {
                size += curs.getInt(0);
            }
            
            size = size / (1024 * 1024);
            size = Math.floor(size * 100) / 100;
            
            buf.append(curs.getCount() + "/" + size + ";");
            curs.close();
        }
        catch(Exception e)
        {
            Log.e("Read Data", "video check(internal) error : " + e.toString());
            
            buf.append("0/0;");
        }
        
        try
        {
            curs = mContentResolver.query(Uri.parse(audio), new String[] { "_size" }, null, null, null);
            
            size = 0;
            
            while(curs.moveToNext())
            {
                size += curs.getInt(0);
            }
            
            size = size / (1024 * 1024);
            size = Math.floor(size * 100) / 100;
            
            buf.append(curs.getCount() + "/" + size + ";");
            curs.close();
        }
        catch(Exception e)
        {
            Log.e("Read Data", "audio check(internal) error : " + e.toString());
            
            buf.append("0/0;");
        }

        buf.append("NA/NA;");
       
        try
        {
        	curs = mContentResolver.query(Uri.parse(contact), null, null, null, null);
        	buf.append(curs.getCount() + "/NA;");
        	curs.close();
        }
        catch(Exception e)
        {
        	Log.e("Read Data", "PhoneBook check error : " + e.toString());
        	
        	buf.append("0/NA;");
        }
        
        try
        {
        	curs = mContentResolver.query(Uri.parse(calendar), null, null, null, null);
        	buf.append(curs.getCount() + "/NA;");
        	curs.close();
        }
        catch(Exception e)
        {
        	Log.e("Read Data", "Schedule check error : " + e.toString());
        	
        	buf.append("0/NA;");
        }

        buf.append("NA/NA;");

        try
        {
        	// The selection string "*" is passed through to the memo provider; any exception gives
        	// 0/NA;.
        	curs = mContentResolver.query(Uri.parse(memo), null, "*", null, null);
        	buf.append(curs.getCount() + "/NA;");
        	curs.close();
        }
        catch(Exception e)
        {
        	Log.e("Read Data", "Memo check error : " + e.toString());
        	
        	buf.append("0/NA;");
        }

        try
        {
            curs = mContentResolver.query(Uri.parse(sms), new String[] { "type" }, null, null, null);
            
            // Indexed by the message type column. The five slots cover types 0 to 4, and the inner
            // catch skips rows of any other type.
            int cnt[] = new int[5];
            
            while(curs.moveToNext())
            {
                int tmp = curs.getInt(0);
                
                try
                {
                    cnt[tmp]++;
                }
                catch(Exception e) { }
            }
            
            // Output order is inbox (1), outbox (4), sent (2), draft (3), using the standard
            // Telephony message type codes.
            buf.append(cnt[1] + "/NA;");
            buf.append(cnt[4] + "/NA;");
            buf.append(cnt[2] + "/NA;");
            buf.append(cnt[3] + "/NA;");
            curs.close();
        }
        catch(Exception e)
        {
            Log.e("Read Data", "SMS check error : " + e.toString());
            
            // On failure four fields are appended, matching the four appended on success.
            buf.append("0/NA;0/NA;0/NA;0/NA;");
        }
        
        try
        {
            curs = mContentResolver.query(Uri.parse(calls), new String[] { "type" }, null, null, null);
            
            // Slots 1 to 3 are reported as incoming, outgoing and missed, the standard CallLog
            // type codes; other types are skipped by the inner catch.
            int[] type = new int[4];
            
            while(curs.moveToNext())
            {
                int tmp = curs.getInt(0);
                
                try
                {
                    type[tmp]++;
                }
                catch(Exception e) { }
            }
            
            buf.append(type[1] + "/NA;");
            buf.append(type[2] + "/NA;");
            buf.append(type[3] + "/NA;");
            curs.close();
        }
        catch(Exception e)
        {
            Log.e("Read Data", "Call check error : " + e.toString());
            
            buf.append("0/NA;0/NA;0/NA;");
        }
        
        buf.append("NA;");
        buf.append("NA;");
        
        try
        {
            // The ringtone setting holds a content URI, which is read first and then queried for
            // its title. Each of the two queries is run once more if it returns no rows; if it is
            // still empty, reading the cursor throws and NA is appended.
            curs = mContentResolver.query(Uri.parse(ringtone), new String[] { "value" }, "name=?", new String[] { "ringtone" }, null);
            
            if(curs.getCount() == 0)
            {
                curs.close();
                curs = mContentResolver.query(Uri.parse(ringtone), new String[] { "value" }, "name=?", new String[] { "ringtone" }, null);
            }
            
            curs.moveToFirst();
            
            String ringtoneUri = curs.getString(0);
            curs.close();
            curs = mContentResolver.query(Uri.parse(ringtoneUri), new String[] { "title" }, null, null, null);
            
            if(curs.getCount() == 0)
            {
                curs.close();
                curs = mContentResolver.query(Uri.parse(ringtoneUri), new String[] { "title" }, null, null, null);
            }
            
            curs.moveToFirst();
            
            buf.append(curs.getString(0) + ";");
            curs.close();
        }
        catch(Exception e)
        {
            Log.e("Read Data", "Ringtone check error : " + e.toString());
            
            buf.append("NA;");
        }
        
        try
        {
            curs = mContentResolver.query(Uri.parse(wallpaper), new String[] { "value" }, "name=?", new String[] { "wallpaperName" }, null);
            
            // A missing wallpaperName row is reported as default, while NA is kept for query
            // errors.
            if(curs.getCount() == 0)
            {
                buf.append("default;");
            }
            else
            {
                curs.moveToFirst();
                
                buf.append(curs.getString(0) + ";");
            }
            curs.close();
        }
        catch(Exception e)
        {
            Log.e("Read Data", "Wallpaer check error : " + e.toString());
            
            buf.append("NA;");
        }

        buf.append("NA;");
        buf.append("NA;");
   
        Log.i("Read Data", buf.toString());
        
        return buf.toString();
    }
}
