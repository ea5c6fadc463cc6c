/*
 * After dialling, the test repeats one pass until a pass finds nothing new. In each pass, every
 * broadcast the app has sent that carries data is handed once to the manifest receivers, and every
 * activity it has started is built and set up, since either step can send or start more. The last
 * activity built is the screen reported. Its decor view is walked for texts and then drawn into an
 * ARGB bitmap at its laid-out size.
 */
package com.android.samsungtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part for one secret code (-Dcode=..., 46744674 by default) the way a
 * phone would, then prints the texts on the last screen and saves it as target/screen.png.
 * Run with: mvn test -Dtest=Start -Dcode=46744674
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Media must be known before any receiver runs, so that a screen creating a MediaPlayer
        // during setup gets a player.
        TestHost.knowAllMedia();
        TestHost.dial(app, System.getProperty("code", "46744674"));

        Activity screen = null;
        // Intent does not override equals, so this set tracks sent objects by identity: the
        // broadcast list is rescanned on every pass, and each object in it is delivered only once.
        Set<Intent> delivered = new HashSet<Intent>();
        boolean more = true;
        while (more) {
            more = false;
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                // Only broadcasts with data go through deliver, which matches manifest filters,
                // data included; action-only broadcasts are left as they were sent.
                if (sent.getData() != null && delivered.add(sent)) {
                    TestHost.deliver(app, sent);
                    more = true;
                }
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                // The started intent must name its component explicitly, and asSubclass throws
                // ClassCastException if the named class is not an Activity.
                Class<? extends Activity> cls =
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, started).setup().get();
                more = true;
            }
        }
        if (screen == null) {
            System.out.println("No screen was opened.");
            return;
        }
        // Draining the looper before reading the views lets work posted during setup change the
        // screen before it is printed and drawn.
        TestHost.idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        print(root);
        // The bitmap takes the decor view's laid-out size; a size of 0 would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // no target folder exists there.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Prints, in depth-first child order, the non-empty text of every TextView reached, buttons
     * included. A view that is not VISIBLE cuts off its whole subtree, even children that are
     * themselves visible.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
