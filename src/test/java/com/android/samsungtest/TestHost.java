/*
 * Test helpers that play the outside side of broadcasts and media. A secret code or other data
 * broadcast skips the system: deliver resolves the manifest receivers by filter and calls each
 * one's onReceive directly. An action-only broadcast goes through the context instead. Every
 * delivery ends by draining the main looper, so work the receivers posted has run before the
 * caller asserts.
 */
package com.android.samsungtest;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part in tests: what the dialer and the audio device would do on a phone. */
public final class TestHost {
    private TestHost() {
    }

    /** Delivers a secret code as the dialer does, to each manifest receiver whose filter takes it. */
    public static void dial(Context context, String code) {
        deliver(context, new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://" + code)));
    }

    /** Resolves the manifest receivers for the intent (data included) and runs their onReceive. */
    public static void deliver(Context context, Intent intent) {
        // queryBroadcastReceivers matches only manifest entries, so receivers registered at run
        // time are not reached here. Each match gets a new instance built through its no-argument
        // constructor, which must be accessible.
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                        .getDeclaredConstructor().newInstance();
                receiver.onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                // A receiver that cannot be built fails the test at once instead of being skipped.
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Sends an action-only broadcast and lets the main looper deliver it. */
    public static void broadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The audio device knows every media: MediaPlayer.create gives a player. */
    public static void knowAllMedia() {
        // Every data source reports a 1000 ms duration and no preparation delay, so
        // MediaPlayer.create succeeds for any resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
