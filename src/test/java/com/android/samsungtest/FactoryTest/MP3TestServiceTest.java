/*
 * Runs MP3TestService through create and a START command, then uses Robolectric's media player
 * shadow on its player s.mp. It checks that the player plays the copied tone file and that
 * destroying the service stops and releases it.
 */
package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.samsungtest.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MP3TestServiceTest {
    @Test
    public void startPlaysTheToneAndDestroyStopsIt() {
        TestHost.knowAllMedia();
        ServiceController<MP3TestService> c = Robolectric.buildService(MP3TestService.class,
                new Intent().putExtra("MP3", "START")).create().startCommand(0, 1);
        MP3TestService s = c.get();
        assertEquals(State.STARTED, shadowOf(s.mp).getState());
        // The data source is the mp3_1khz.mp3 copy in the app's files directory, the same path the
        // $$0 code writes to.
        assertEquals(DataSource.toDataSource("/data/data/com.android.samsungtest.FactoryTest/files/mp3_1khz.mp3"),
                shadowOf(s.mp).getDataSource());

        c.destroy();
        assertEquals(State.END, shadowOf(s.mp).getState()); // stopped and released
    }
}
