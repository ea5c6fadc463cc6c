package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.samsungtest.FactoryTest.R;
import com.android.samsungtest.TestHost;

import stubs.telephony.PhoneFactory;

@RunWith(RobolectricTestRunner.class)
public class LoopbackTestTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private static final int HOOK = KeyEvent.KEYCODE_HEADSETHOOK;
    private static final int HEARD = KeyEvent.KEYCODE_DPAD_CENTER;
    private static final int NOT_HEARD = KeyEvent.KEYCODE_BACK;

    @Before
    public void modem() {
        PhoneFactory.getDefaultPhone().reset();
    }

    /** FactoryTestApp's first round (loopbackTest row) or, with a code, its second round. */
    private Intent fromFactoryTestApp(Class<?> cls, Integer previous) {
        Intent i = new Intent(Intent.ACTION_MAIN).setClass(app, cls);
        i.putExtra("LOOPBACK_TEST_START", "LOOPBACK_TEST_START");
        if (previous != null) {
            i.putExtra("LOOPBACK_TEST_RESULT", previous.intValue());
        }
        return i;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent, boolean headset) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        ((AudioManager) c.get().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(headset);
        return c.setup().get();
    }

    /** Opens the screen, presses the keys, and returns the result code it finished with. */
    private int run(Class<? extends Activity> cls, Intent intent, boolean headset, int... keys) {
        Activity a = open(cls, intent, headset);
        for (int k : keys) {
            a.onKeyDown(k, new KeyEvent(KeyEvent.ACTION_DOWN, k));
        }
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultCode();
    }

    private static void assertModem(byte[]... expected) {
        List<byte[]> sent = PhoneFactory.getDefaultPhone().getRequests();
        assertEquals(expected.length, sent.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], sent.get(i));
        }
    }

    private static byte[] loopback(int path, int status) {
        return new byte[] {0x0C, 0x04, 0x05, (byte) path, (byte) status};
    }

    @Test
    public void functionTestGetsHeardOrEarKeyOrDone() {
        Intent i = new Intent(app, LoopbackTest.class);
        assertEquals(43, run(LoopbackTest.class, i, false, HEARD));
        assertModem(loopback(1, 1), loopback(1, 0));
        assertEquals(36, run(LoopbackTest.class, i, false, NOT_HEARD));
        assertEquals(42, run(LoopbackTest.class, i, true, HOOK, NOT_HEARD));
    }

    @Test
    public void hookKeyTurnsTheScreenYellow() {
        LoopbackTest a = open(LoopbackTest.class, new Intent(app, LoopbackTest.class), false);
        a.onKeyDown(HOOK, new KeyEvent(KeyEvent.ACTION_DOWN, HOOK));
        assertEquals(app.getResources().getColor(R.color.yellow),
                ((ColorDrawable) a.findViewById(R.id.loopback_layout).getBackground()).getColor());
        assertEquals("LOOPBACK TEST", ((TextView) a.findViewById(R.id.loopback_title)).getText().toString());
    }

    @Test
    public void factoryTestAppFirstRoundCodes() {
        Intent i = fromFactoryTestApp(LoopbackTest.class, null);
        assertEquals(210, run(LoopbackTest.class, i, false, HEARD));
        assertEquals(201, run(LoopbackTest.class, i, false, HOOK, NOT_HEARD));
        assertEquals(211, run(LoopbackTest.class, i, true, HEARD));
        assertEquals(206, run(LoopbackTest.class, i, true, NOT_HEARD));
        assertEquals(212, run(LoopbackTest.class, i, true, HOOK, HEARD));
        assertEquals(208, run(LoopbackTest.class, i, true, HOOK, NOT_HEARD));
    }

    @Test
    public void factoryTestAppSecondRoundReportsTheEarphoneOnly() {
        assertEquals(207, run(LoopbackTest.class, fromFactoryTestApp(LoopbackTest.class, 214), true, HOOK, HEARD));
        assertEquals(217, run(LoopbackTest.class, fromFactoryTestApp(LoopbackTest.class, 213), true, NOT_HEARD));
        assertEquals(Activity.RESULT_CANCELED,
                run(LoopbackTest.class, fromFactoryTestApp(LoopbackTest.class, 215), false, HOOK, HEARD));
    }

    @Test
    public void headsetLoopsBackThroughTheEarphone() {
        run(LoopbackTest.class, new Intent(app, LoopbackTest.class), true, HEARD);
        assertModem(loopback(3, 1), loopback(3, 0));
    }

    @Test
    public void headsetPluggedWhileOpenMovesTheLoopbackAndCountsAsSeen() {
        LoopbackTest a = open(LoopbackTest.class, fromFactoryTestApp(LoopbackTest.class, null), false);
        TestHost.broadcast(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        a.onKeyDown(HEARD, new KeyEvent(KeyEvent.ACTION_DOWN, HEARD));
        assertEquals(211, shadowOf(a).getResultCode());
        assertModem(loopback(1, 1), loopback(3, 1), loopback(3, 0));
    }

    @Test
    public void dialerAndModemStartsGetFunctionTestCodes() {
        Intent dialer = new Intent(Intent.ACTION_MAIN).setClass(app, LoopbackTest.class)
                .putExtra("RemoteCall", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(43, run(LoopbackTest.class, dialer, false, HEARD));
        Intent ril = new Intent(Intent.ACTION_MAIN).setClass(app, LoopbackTest.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(36, run(LoopbackTest.class, ril, false, NOT_HEARD));
    }

    @Test
    public void stopBroadcastClosesItAndEndsTheLoopback() {
        LoopbackTest a = open(LoopbackTest.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, LoopbackTest.class), false);
        TestHost.broadcast(app, new Intent("com.android.LoopbackTest.Stop"));
        assertTrue(a.isFinishing());
        assertModem(loopback(1, 1), loopback(1, 0));
    }

    @Test
    public void loudSpeakerForFactoryTestApp() {
        assertEquals(214, run(LoudSpkLoopbackTest.class, fromFactoryTestApp(LoudSpkLoopbackTest.class, 211), false, HEARD));
        assertModem(loopback(2, 1), loopback(2, 0));
        assertEquals(44, run(LoudSpkLoopbackTest.class, fromFactoryTestApp(LoudSpkLoopbackTest.class, 210), false, NOT_HEARD));
    }

    @Test
    public void loudSpeakerForFunctionTest() {
        Intent i = new Intent(app, LoudSpkLoopbackTest.class);
        assertEquals(37, run(LoudSpkLoopbackTest.class, i, false, HEARD));
        assertEquals(44, run(LoudSpkLoopbackTest.class, i, false, NOT_HEARD));
    }
}
