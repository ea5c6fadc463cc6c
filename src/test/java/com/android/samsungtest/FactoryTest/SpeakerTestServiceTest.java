/*
 * Starts SpeakerTestService with SPK=MAX and follows its media player from start to release. The
 * service copies the raw 1 kHz tone into the app's files directory and plays that copy. The test
 * therefore checks both the data source path and that the copied bytes equal the raw resource.
 * Destroying the service must leave the player ended.
 */
package com.android.samsungtest.FactoryTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.samsungtest.TestHost;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTestServiceTest {
    @Before
    public void media() {
        TestHost.knowAllMedia();
    }

    @Test
    public void maxPlaysTheOneKilohertzToneUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, SpeakerTestService.class).putExtra("SPK", "MAX");
        ServiceController<SpeakerTestService> c = Robolectric.buildService(SpeakerTestService.class, i).create().startCommand(0, 1);
        // The player is read straight from the service's mp field, so the shadow tracks the same
        // object the service later stops.
        ShadowMediaPlayer player = shadowOf(c.get().mp);

        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource("/data/data/com.android.samsungtest.FactoryTest/files/mp3_1khz.mp3"),
                player.getDataSource());
        // getFileStreamPath resolves inside the same files directory named in the data source
        // above.
        File copy = app.getFileStreamPath("mp3_1khz.mp3");
        try (InputStream raw = app.getResources().openRawResource(R.raw.mp3_1khz)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }

        c.destroy();
        // END rather than STOPPED shows the player was also released on destroy.
        assertEquals(ShadowMediaPlayer.State.END, player.getState()); // stopped and released
    }
}
