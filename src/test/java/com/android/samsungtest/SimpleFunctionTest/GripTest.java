package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GripTest {
    static final String GRIP = "com.android.samsungtest.SimpleFunctionTest.GripSensorTest";

    static List<String> sent(Application app) {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void gripStartsWhileShownAndStopsWhenBackLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<button_grip> c = Robolectric.buildActivity(button_grip.class).setup();
        assertEquals(Arrays.asList(GRIP), sent(app));

        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.get().isFinishing());
        c.pause();
        assertEquals(Arrays.asList(GRIP, GRIP + "Stop"), sent(app));
        c.stop().destroy();
        assertEquals(2, sent(app).size());
    }
}
