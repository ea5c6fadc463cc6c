package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.samsungtest.TestHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ReadDataTest {
    /** A content store holding rows with the given "type" values. */
    static class Rows extends ContentProvider {
        private final int[] types;

        Rows(int... types) {
            this.types = types;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"type"});
            for (int t : types) {
                c.addRow(new Object[] {t});
            }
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

    @Test
    public void answersTheReadRequestWithContactSmsAndCallCounts() {
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Rows(0, 0, 0));
        ShadowContentResolver.registerProviderInternal("sms", new Rows(1, 1, 2, 3, 4, 4, 4, 9));
        ShadowContentResolver.registerProviderInternal("logs", new Rows(1, 2, 2, 3, 3, 3, 5));
        Application app = RuntimeEnvironment.getApplication();
        TestHost.broadcast(app, new Intent("com.android.samsungtest.FactoryTest.MMICHECK_READDATA"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent reply = sent.get(sent.size() - 1);
        assertEquals("com.android.samsungtest.FactoryTest.MMICHECK", reply.getAction());
        assertEquals(app.getPackageName(), reply.getPackage());
        assertEquals("2", reply.getStringExtra("TYPE"));
        List<String> f = Arrays.asList(reply.getStringExtra("DATA").split(";", -1));
        assertEquals(22, f.size()); // 21 fields, each ended by ';'
        assertEquals("3/NA", f.get(4)); // contacts
        assertEquals(Arrays.asList("2/NA", "3/NA", "1/NA", "1/NA"), f.subList(8, 12)); // SMS inbox, outbox, sent, draft
        assertEquals(Arrays.asList("1/NA", "2/NA", "3/NA"), f.subList(12, 15)); // calls in, out, missed
    }
}
