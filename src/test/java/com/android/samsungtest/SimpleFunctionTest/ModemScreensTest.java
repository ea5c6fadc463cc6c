package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.telephony.PhoneFactory;

@RunWith(RobolectricTestRunner.class)
public class ModemScreensTest {
    @Before
    public void setUp() {
        PhoneFactory.getDefaultPhone().reset();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void fatStatusShowsTheModemsTestList() {
        // The reply is 120 bytes and stays zero past the first six, which form three pairs of a
        // number and a letter: (21, 'P'), (39, 'F') and (7, 'X').
        byte[] reply = new byte[120];
        System.arraycopy(new byte[] {21, 'P', 39, 'F', 7, 'X'}, 0, reply, 0, 6);
        PhoneFactory.getDefaultPhone().queueReply(reply);
        FatStatus a = Robolectric.buildActivity(FatStatus.class).setup().get();
        // Building the screen must already have sent exactly these four bytes as the first
        // request.
        assertArrayEquals(new byte[] {0x11, 0x05, 0x04, 0x01}, PhoneFactory.getDefaultPhone().getRequests().get(0));
        assertEquals("Test Result", text(a, R.id.view_status1));
        // Each expected line holds an index, the test number padded to three places in brackets ("
        // 7"), a name, tabs and a letter. 'P' and 'F' are shown as given, 'X' is expected as N,
        // and the zero rest of the reply adds no entries.
        assertEquals("  1 [21] Simple Test \t\t\t\t\tP\n  2 [39] USB Path \t\t\t\t\t\t\tF\n  3 [  7] RF Cal \t\t\t\t\t\t\t\t\t\tN\n\n",
                text(a, R.id.view_status));
    }

    @Test
    public void fatStatusShowsNothingWithoutAModemReply() {
        FatStatus a = Robolectric.buildActivity(FatStatus.class).setup().get();
        // Without a reply the request is still sent once, and both views are expected to stay
        // empty.
        assertEquals(1, PhoneFactory.getDefaultPhone().getRequests().size());
        assertEquals("", text(a, R.id.view_status1));
        assertEquals("", text(a, R.id.view_status));
    }

    @Test
    public void secondaryTestOpensTheHiddenMenuOnTheModemsAnswer() {
        // An empty reply still counts as an answer from the modem.
        PhoneFactory.getDefaultPhone().queueReply(new byte[0]);
        Intent fromMenu = new Intent("android.intent.action.MAIN").putExtra("SECONDARY_TEST_START", "SECONDARY_TEST_START");
        SecondaryTest a = Robolectric.buildActivity(SecondaryTest.class, fromMenu).setup().get();
        assertArrayEquals(new byte[] {0x0C, 0x22, 0x04, 0x01}, PhoneFactory.getDefaultPhone().getRequests().get(0));
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.hiddenmenu.TerminalMode", started.intent.getComponent().getClassName());
        assertEquals("DEBUG_SCR", started.intent.getStringExtra("keyString"));
        assertEquals(1000, started.intent.getIntExtra("secondary", 0));
        // Feeding RESULT_OK back for the started intent is expected to finish the screen with 206
        // when it was opened with the SECONDARY_TEST_START extra.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(206, shadowOf(a).getResultCode());
    }

    @Test
    public void secondaryTestReturns206OnlyToTheCallerThatAskedAndOpensNothingWithoutAnAnswer() {
        PhoneFactory.getDefaultPhone().queueReply(new byte[0]);
        // Built without that extra, the screen still starts the hidden menu and finishes on
        // RESULT_OK, but its result stays RESULT_CANCELED.
        SecondaryTest a = Robolectric.buildActivity(SecondaryTest.class).setup().get();
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        // No reply is queued here, so nothing is started and the screen keeps running.
        SecondaryTest noAnswer = Robolectric.buildActivity(SecondaryTest.class).setup().get();
        assertNull(shadowOf(noAnswer).getNextStartedActivityForResult());
        assertFalse(noAnswer.isFinishing());
    }
}
