/*
 * Tests of the capture screen, Camera, working against the SecCamera device. Each test starts the
 * screen with the intent a caller would send, hands it a surface, and runs the main looper past
 * the timed steps. It then checks the result intent, the popup, the broadcast actions and the
 * parameters the device received. The helpers reach the device only through
 * SecCamera.getLastOpened, so they always act on the device opened most recently.
 */
package com.android.samsungtest.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import com.android.samsungtest.FactoryTest.R;
import com.android.samsungtest.TestHost;
import com.sec.android.seccamera.SecCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Before
    public void media() {
        TestHost.knowAllMedia();
        // Clearing here means broadcasts() sees only what is sent after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    /** As SimpleFunctionTest / FunctionTest start the capture tests. */
    static Camera startForResult(int cameraId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Camera.class)
                .putExtra("camera_id", cameraId).putExtra("ommision_test", true);
        return Robolectric.buildActivity(Camera.class, i).setup().get();
    }

    /** As RilSupportBroadcastReceiver starts the preview (flash 1: TurnOnFlash). */
    static Intent rilStart(int cameraId, int flash) {
        // The intent names the package and class explicitly and carries FLAG_ACTIVITY_NEW_TASK.
        // flash_enable is put only when flash is 1, so any other value leaves the extra absent
        // rather than 0.
        Intent i = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.android.samsungtest.FactoryTest", "com.android.samsungtest.camera.Camera")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("camera_id", cameraId).putExtra("ommision_test", true);
        if (flash == 1) {
            i.putExtra("flash_enable", 1);
        }
        return i;
    }

    static Camera startFromRil(int cameraId, int flash) {
        return Robolectric.buildActivity(Camera.class, rilStart(cameraId, flash)).setup().get();
    }

    /** The display gives the preview its surface; the preview starts. */
    static void showSurface(Camera a) {
        VideoPreview v = (VideoPreview) a.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
        // Every registered callback is told the surface exists before the size change is sent. The
        // 640 x 480 size matches the preview-size the device reports.
        for (SurfaceHolder.Callback c : h.getCallbacks()) {
            c.surfaceCreated(h);
        }
        h.emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
        TestHost.idle();
    }

    /** Surface, data-line check and the 1 s capture block are over. */
    static Camera ready(Camera a) {
        showSurface(a);
        // Idling exactly 1000 ms also runs tasks due at that moment, so the one-second block has
        // ended by the time this returns.
        idleFor(1000);
        return a;
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tapShutter(Camera a) {
        ShutterButton b = (ShutterButton) a.findViewById(R.id.shutter_button);
        // DOWN and UP share one down time and come 50 ms apart, which makes a plain tap. The 200
        // ms of looper time then lets the focus, shutter and picture reports the device posts
        // reach the screen.
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(200);
    }

    static void press(Camera a, int code) {
        // Down is sent before up, then the looper drains, so a zoom change the device posts has
        // reached the screen before the caller reads the parameters.
        a.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0));
        a.onKeyUp(code, new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0));
        TestHost.idle();
    }

    /**
     * Returns the actions in send order with duplicates kept, counting only sends since the last
     * clear.
     */
    static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    static void assertCapture(Camera a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        byte[] jpeg = shadowOf(a).getResultIntent().getByteArrayExtra("capture_data");
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the returned bytes are the JPEG and not
        // raw data.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The device starts the rear camera at a 2560x1920 picture size, so a 640 x 480 JPEG here
        // means the screen set the picture size itself before capturing.
        assertEquals(640, b.getWidth());
        assertEquals(480, b.getHeight());
        assertTrue(broadcasts().contains("android.intent.action.CAMERA_STOPPED"));
    }

    /** Clicks OK on the popup and returns its message. */
    static String okPopup(Camera a) {
        // A popup must already be showing: with no dialog, getLatestAlertDialog gives null and
        // this helper cannot read a message.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(d).getMessage().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        return msg;
    }

    @Test
    public void rearCaptureAfterFocusReturnsJpeg() {
        Camera a = ready(startForResult(Camera.REAR));
        tapShutter(a);
        assertCapture(a);
        // The screen writes camera-id into the device parameters itself: "1" for the rear capture
        // here and "2" for the front one.
        assertEquals("1", SecCamera.getLastOpened().getParameters().get("camera-id"));
    }

    @Test
    public void frontCaptureSnapsWithoutFocus() {
        Camera a = ready(startForResult(Camera.FRONT));
        SecCamera.getLastOpened().setNextFocusResult(0); // a focus would fail and show the popup
        tapShutter(a);
        assertCapture(a);
        // With no dialog at all, the failing focus result was never used, so the front capture
        // skipped focusing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("2", SecCamera.getLastOpened().getParameters().get("camera-id"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the real decoder, which gives null for bad data
    public void undecodablePictureIsStillReturned() throws Exception {
        Camera a = ready(startForResult(Camera.REAR));
        // The device hands the JPEG callback data that does not decode.
        Constructor<?> k = Class.forName(Camera.class.getName() + "$JpegPictureCallback")
                .getDeclaredConstructor(Camera.class, Location.class);
        // The callback class is not public, so its constructor has to be opened. Being an inner
        // class, it takes the enclosing Camera as its first argument, and a null Location goes
        // second.
        k.setAccessible(true);
        byte[] bad = {1, 2, 3};
        ((SecCamera.PictureCallback) k.newInstance(a, null)).onPictureTaken(bad, SecCamera.getLastOpened());
        assertTrue(a.isFinishing());
        // Bytes that cannot be decoded are still returned, unchanged.
        assertArrayEquals(bad, shadowOf(a).getResultIntent().getByteArrayExtra("capture_data"));
    }

    @Test
    public void focusFailureBroadcastsAndCancels() {
        Camera a = ready(startForResult(Camera.REAR));
        SecCamera.getLastOpened().setNextFocusResult(0);
        tapShutter(a);
        assertTrue(broadcasts().contains("com.android.samsungtest.AUTOFOCUS_BAD"));
        assertEquals(a.getString(R.string.autofocus_failed), okPopup(a));
        // The cancelled result carries an intent but no capture_data.
        assertFalse(shadowOf(a).getResultIntent().hasExtra("capture_data"));
    }

    @Test
    public void dataLineAndFirmwareErrorsFailTheStart() {
        // Each row gives the camera, the check error set on the device, and the popup text
        // expected. Error 1 is a data-line failure for either camera; error 1000 is a firmware
        // one.
        int[][] cases = {{Camera.REAR, 1, R.string.dataline_fail},
                {Camera.FRONT, 1, R.string.front_dataline_fail}, {Camera.REAR, 1000, R.string.update_firmware}};
        for (int[] c : cases) {
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            Camera a = startFromRil(c[0], 0);
            // The error is set after the screen opened the device but before the surface arrives,
            // because the device reads it only when startPreview runs.
            SecCamera.getLastOpened().setNextCheckError(c[1]);
            showSurface(a);
            assertTrue(broadcasts().contains("com.android.samsungtest.CameraStart.Fail"));
            assertEquals(a.getString(c[2]), okPopup(a));
        }
    }

    @Test
    public void failedPreviewStartReportsFail() throws Exception {
        Camera a = startFromRil(Camera.REAR, 0);
        // The device breaks: its startPreview throws (it has no handler to report on).
        Field h = SecCamera.class.getDeclaredField("mHandler");
        h.setAccessible(true);
        // Being an instance field, the final field can be set once it is made accessible. With it
        // null, any report the device tries throws NullPointerException from mHandler.post.
        h.set(SecCamera.getLastOpened(), null);
        showSurface(a);
        assertTrue(broadcasts().contains("com.android.samsungtest.CameraStart.Fail"));
        assertFalse(broadcasts().contains("com.android.samsungtest.CameraStart.Pass"));
    }

    @Test
    public void reopenedCameraReportsTheDataLineCheck() {
        ActivityController<Camera> c = Robolectric.buildActivity(Camera.class, rilStart(Camera.REAR, 0)).setup();
        ready(c.get());
        SecCamera first = SecCamera.getLastOpened();
        // Pause and resume make the screen open a new device. That device holds chk_dataline "0",
        // so its startPreview runs no check and reports nothing.
        c.pause().resume();
        TestHost.idle();
        assertTrue(first != SecCamera.getLastOpened());
        assertEquals("0", SecCamera.getLastOpened().getParameters().get("chk_dataline"));
    }

    @Test
    public void statusQueriesAreAnsweredAndStopFinishes() {
        // Error 0 lets the check report done, so both queries must answer .Pass; error 1 makes
        // both answer .Fail. answers[1 - error] is the other answer, which must not appear.
        String[] answers = {".Pass", ".Fail"};
        for (int error = 0; error < 2; error++) {
            ActivityController<Camera> c = Robolectric.buildActivity(Camera.class, rilStart(Camera.REAR, 0)).setup();
            SecCamera.getLastOpened().setNextCheckError(error);
            showSurface(c.get());
            // The clear comes after the start's own report, so only the answers to the queries are
            // left.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

            TestHost.broadcast(c.get(), new Intent("com.android.samsungtest.CameraStart.Status"));
            assertTrue(broadcasts().contains("com.android.samsungtest.CameraStart" + answers[error]));
            assertFalse(broadcasts().contains("com.android.samsungtest.CameraStart" + answers[1 - error]));
            assertFalse(c.get().isFinishing());

            TestHost.broadcast(c.get(), new Intent("com.android.samsungtest.CameraStop.Status"));
            assertTrue(broadcasts().contains("com.android.samsungtest.CameraStop" + answers[error]));
            assertFalse(broadcasts().contains("com.android.samsungtest.CameraStop" + answers[1 - error]));
            // The stop query answers the same way as the start query, and only the stop query
            // finishes the screen.
            assertTrue(c.get().isFinishing());
            c.pause().stop().destroy();
        }
    }

    @Test
    public void flashEnableSetsTorchWithoutDataLineCheck() {
        // The RIL receiver's explicit intent resolves to the manifest entry.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(rilStart(Camera.REAR, 1), 0));
        showSurface(startFromRil(Camera.REAR, 1));
        SecCamera.Parameters p = SecCamera.getLastOpened().getParameters();
        assertEquals("torch", p.get("flash-mode"));
        // With flash, chk_dataline is never set at all, so it reads as null rather than "0".
        assertNull(p.get("chk_dataline"));
    }

    @Test
    public void volumeKeysZoom() {
        Camera a = ready(startForResult(Camera.REAR));
        press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Each volume-down press zooms in one step and each volume-up press zooms out one: two
        // downs give 2, then one up gives 1.
        assertEquals(2, SecCamera.getLastOpened().getParameters().getInt("zoom"));
        press(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, SecCamera.getLastOpened().getParameters().getInt("zoom"));
        assertFalse(a.isFinishing());
        for (int i = 0; i < 13; i++) {
            press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        // Thirteen downs from 1 would reach 14, but the zoom stops at the device's max-zoom of 12.
        assertEquals(12, SecCamera.getLastOpened().getParameters().getInt("zoom")); // its max-zoom
        for (int i = 0; i < 13; i++) {
            press(a, KeyEvent.KEYCODE_VOLUME_UP);
        }
        // Thirteen ups from 12 would go to -1, but the zoom stops at 0.
        assertEquals(0, SecCamera.getLastOpened().getParameters().getInt("zoom"));
        press(startForResult(Camera.FRONT), KeyEvent.KEYCODE_VOLUME_DOWN); // no surface yet: no snap
    }

    @Test
    public void doubleBackLeavesWithoutPicture() {
        Camera a = ready(startForResult(Camera.REAR));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // One back press alone leaves the screen open; the second finishes it with RESULT_OK but
        // without capture_data.
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFalse(shadowOf(a).getResultIntent().hasExtra("capture_data"));
    }
}
