package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.samsungtest.TestHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

import stubs.telephony.PhoneFactory;

@RunWith(RobolectricTestRunner.class)
public class MmiCheckTest {
    static final String MMICHECK = "com.android.samsungtest.FactoryTest.MMICHECK";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneFactory.getDefaultPhone().reset();
        Rows.given.clear();
    }

    private static void allCursorsClosed() {
        for (Cursor c : Rows.given) {
            assertTrue(c.isClosed());
        }
    }

    /** What MmiCheck sent to the modem, checked against the [0x11,0x08,len,ASCII] framing. */
    static String modemData() {
        List<byte[]> requests = PhoneFactory.getDefaultPhone().getRequests();
        assertEquals(1, requests.size());
        byte[] r = requests.get(0);
        assertEquals(0x11, r[0]);
        assertEquals(0x08, r[1]);
        assertEquals(r.length, r[2] & 0xFF);
        return new String(r, 3, r.length - 3);
    }

    @Test
    public void smsInputIsStoredAsTheGivenType() {
        String data = "0101234567,\"\u0002Hello\u0002world\u0003\"";
        TestHost.broadcast(app, new Intent(MMICHECK).putExtra("TYPE", "1").putExtra("SMS", "2").putExtra("DATA", data));
        List<InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals("content://sms", inserts.get(0).getUri().toString());
        ContentValues row = inserts.get(0).getContentValues();
        assertEquals("0101234567", row.getAsString("address"));
        assertEquals(Integer.valueOf(4), row.getAsInteger("type"));
        assertEquals("Hello world", row.getAsString("body"));
        assertEquals("MMI Check: SMS saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readDataIsAnsweredThroughReadDataToTheModem() {
        Robolectric.buildContentProvider(Rows.class).create("com.android.contacts").get()
                .answer("content://com.android.contacts/contacts", "_id", 1, 2, 3);
        Robolectric.buildContentProvider(Rows.class).create("sms").get()
                .answer("content://sms", "type", 1, 1, 2, 3, 4, 4, 4, 9);
        Robolectric.buildContentProvider(Rows.class).create("logs").get()
                .answer("content://logs/call", "type", 1, 2, 2, 3, 3, 3, 5);
        TestHost.broadcast(app, new Intent(MMICHECK).putExtra("TYPE", "0"));
        // contacts; SMS inbox, outbox, sent, draft; calls in, out, missed
        assertEquals("0/0.0;0/0.0;0/0.0;NA/NA;3/NA;0/NA;NA/NA;0/NA;2/NA;3/NA;1/NA;1/NA;1/NA;2/NA;3/NA;NA;NA;NA;NA;NA;NA;",
                modemData());
        allCursorsClosed();
    }

    @Test
    public void readDataCutsSizesToTwoDecimalsAndRetriesTheRingtoneTitle() {
        Robolectric.buildContentProvider(Rows.class).create("media").get()
                .answer("content://media/internal/images/media", "_size", 5000000, 767168)
                .answer("content://media/internal/audio/media", "_size", 734003)
                .answer("content://media/internal/audio/media/7", "title")
                .answer("content://media/internal/audio/media/7", "title", "Over the Horizon");
        Robolectric.buildContentProvider(Rows.class).create("settings").get()
                .answer("content://settings/system?ringtone", "value", "content://media/internal/audio/media/7");
        TestHost.broadcast(app, new Intent(MMICHECK).putExtra("TYPE", "0"));
        String[] fields = modemData().split(";");
        assertEquals("2/5.5", fields[0]);
        assertEquals("1/0.69", fields[2]);
        assertEquals("Over the Horizon", fields[17]);
        allCursorsClosed();
    }

    /**
     * The phone's media and settings providers: a query gets the rows put in for its URI (and
     * first selection argument) in turn, the last answer repeating; other queries get no rows.
     * Every cursor handed out is kept in given.
     */
    public static class Rows extends ContentProvider {
        static final List<Cursor> given = new ArrayList<Cursor>();
        private final Map<String, List<Cursor>> answers = new HashMap<String, List<Cursor>>();

        Rows answer(String key, String column, Object... values) {
            MatrixCursor rows = new MatrixCursor(new String[] {column});
            for (Object value : values) {
                rows.addRow(new Object[] {value});
            }
            answers.computeIfAbsent(key, k -> new ArrayList<Cursor>()).add(rows);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<Cursor> list = answers.get(args == null ? uri.toString() : uri + "?" + args[0]);
            Cursor c = list == null ? new MatrixCursor(projection) : list.size() > 1 ? list.remove(0) : list.get(0);
            given.add(c);
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
