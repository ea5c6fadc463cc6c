package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.samsungtest.EtcTest.touch_noise;
import com.android.samsungtest.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecretCodeTest {
    @Test
    public void code80OpensTouchNoise() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.dial(app, "80");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(touch_noise.class.getName(), started.getComponent().getClassName());
    }
}
