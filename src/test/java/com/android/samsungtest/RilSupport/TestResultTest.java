package com.android.samsungtest.RilSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestResultTest {
    @Test
    public void listsTheHistoryReplyWithPassWinningOverFail() {
        // (id, result) pairs as the modem's history reply holds them; 99 is no known test.
        byte[] reply = {23, 'P', 25, 'F', 23, 'F', 99, 'P'};
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TestResult.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("test_result", reply);
        TestResult a = Robolectric.buildActivity(TestResult.class, i).setup().get();

        assertEquals("HIST_NV LIST", ((TextView) a.findViewById(R.id.view_status1)).getText().toString());
        String list = ((TextView) a.findViewById(R.id.view_status)).getText().toString();
        assertTrue(list.startsWith("[1] SMD function : E\n[4] PBA Test : E\n"));
        assertTrue(list.contains("\n[23] Bluetooth : P\n[24] SDcard : E\n[25] (L)Speaker : F\n"));
        assertEquals(20, list.trim().split("\n").length);
    }
}
