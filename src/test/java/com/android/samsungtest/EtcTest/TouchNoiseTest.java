/*
 * A Robolectric check that touch_noise runs through its full setup and that dispatchKeyEvent
 * consumes MENU and VOLUME_UP but passes BACK on.
 */
package com.android.samsungtest.EtcTest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchNoiseTest {
    /**
     * Only a key-down is dispatched, and the returned flag tells whether the activity consumed it.
     */
    private static boolean down(touch_noise a, int code) {
        return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void screenOpensWithoutThePanelNodesAndSwallowsEveryKeyButBack() {
        touch_noise a = Robolectric.buildActivity(touch_noise.class).setup().get();
        assertTrue(down(a, KeyEvent.KEYCODE_MENU));
        assertTrue(down(a, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(down(a, KeyEvent.KEYCODE_BACK));
    }
}
