package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;
import com.android.samsungtest.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadsetScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** FUNCTION/RESULT of every SendResultToRil broadcast so far, e.g. "33P". */
    private List<String> results() {
        List<String> r = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.samsungtest.SendResultToRil".equals(i.getAction())) {
                r.add(i.getStringExtra("FUNCTION") + i.getStringExtra("RESULT"));
            }
        }
        return r;
    }

    private static void press(Activity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static String info(Activity a) {
        return ((TextView) a.findViewById(R.id.loopback_info)).getText().toString();
    }

    @Test
    public void sendEndKeyReportsEarKeyPassOnEveryPress() {
        SendEndTest a = Robolectric.buildActivity(SendEndTest.class).setup().get();
        assertEquals("Press Send/End key !", info(a));
        press(a, KeyEvent.KEYCODE_HEADSETHOOK);
        press(a, KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("Send/End Pressed !", info(a));
        assertEquals(app.getResources().getColor(R.color.yellow),
                ((ColorDrawable) a.findViewById(R.id.loopback_layout).getBackground()).getColor());
        assertEquals(List.of("33P", "33P"), results());
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void earphonePresentAtStartPassesAndPlugEventsUpdateTheText() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        EarphoneTest a = Robolectric.buildActivity(EarphoneTest.class).setup().get();
        assertEquals("Earphone Connected !", info(a));
        assertEquals(List.of("32P"), results());

        TestHost.broadcast(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals("Earphone Disconnected !", info(a));
        press(a, KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(List.of("32P", "33P"), results());
    }
}
