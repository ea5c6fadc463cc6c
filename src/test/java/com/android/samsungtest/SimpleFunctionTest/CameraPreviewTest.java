package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
    static void press(Activity a, int code) {
        a.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0));
    }

    @Test
    public void cameraKeyCapturesToSdcardThenPasses() {
        CameraPreview a = Robolectric.buildActivity(CameraPreview.class).setup().get();
        // The display gives the preview its surface: the camera opens and previews.
        SurfaceView preview = (SurfaceView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : h.getCallbacks()) {
            c.surfaceCreated(h);
        }
        h.emitSurfaceChanged(PixelFormat.OPAQUE, 800, 480); // a WVGA screen: no preview size of the camera
        android.hardware.Camera.Size size = ((CameraPreview.Preview) preview).mCamera.getParameters().getPreviewSize();
        assertTrue(((CameraPreview.Preview) preview).mCamera.getParameters().getSupportedPreviewSizes().contains(size));

        press(a, KeyEvent.KEYCODE_CAMERA);
        assertFalse(a.isFinishing());
        // The JPEG goes to /sdcard/test.bmp; this host has no /sdcard, so the code's own
        // write-error path runs.
        assertFalse(new File("/sdcard/test.bmp").exists());
        List<String> log = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CameraTest")) {
            log.add(item.msg);
        }
        assertTrue(log.contains("Error writing picture to sd card."));

        press(a, KeyEvent.KEYCODE_CAMERA);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
