package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;

/** MotorTest, ProximityTest, IntensityTest, TouchTest and SdCardTest driven as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChainScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    static void press(Activity a, int code, long time) {
        a.onKeyDown(code, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0));
    }

    /** BACK twice 300..1500 ms apart leaves with 0; a lone press does not. */
    static void leaveByDoubleBack(Activity a) {
        press(a, KeyEvent.KEYCODE_BACK, 1000);
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_BACK, 1500);
        assertTrue(a.isFinishing());
        assertEquals(0, shadowOf(a).getResultCode());
    }

    static boolean wakeLockHeld() {
        return ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    private List<Notification> lights() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private int light() {
        List<Notification> n = lights();
        assertEquals(1, n.size());
        assertTrue((n.get(0).flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        return n.get(0).ledARGB;
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---- MotorTest ----

    @Test
    public void motorVibratesAndCyclesTheLedBlueRedGreenWhileShown() {
        Robolectric.buildActivity(MotorTest.class).setup();
        assertTrue(vibrating());
        assertTrue(wakeLockHeld());
        assertEquals(Color.BLUE, light());
        idleFor(1500);
        assertEquals(Color.RED, light());
        idleFor(1000);
        assertEquals(Color.GREEN, light());
        idleFor(1000);
        assertEquals(Color.BLUE, light());
    }

    @Test
    public void motorPassesWithCenterAndLeavingStopsVibratorTimersAndLight() {
        ActivityController<MotorTest> c = Robolectric.buildActivity(MotorTest.class).setup();
        press(c.get(), KeyEvent.KEYCODE_DPAD_CENTER, 1000);
        assertTrue(c.get().isFinishing());
        assertEquals(30, shadowOf(c.get()).getResultCode());
        c.pause().stop().destroy();
        assertFalse(vibrating());
        assertFalse(wakeLockHeld());
        assertTrue(lights().isEmpty());
        idleFor(5000);
        assertTrue(lights().isEmpty());
    }

    @Test
    public void motorLeavesWithZeroOnDoubleBackOnly() {
        MotorTest a = Robolectric.buildActivity(MotorTest.class).setup().get();
        press(a, KeyEvent.KEYCODE_BACK, 1000);
        press(a, KeyEvent.KEYCODE_BACK, 1100);
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_BACK, 3000);
        assertFalse(a.isFinishing());
        leaveByDoubleBack(a);
    }

    // ---- ProximityTest and IntensityTest ----

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    private Sensor addSensor(int type, float maxRange) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(s).setMaximumRange(maxRange);
        sensors().addSensor(s);
        return s;
    }

    private void sense(Sensor s, float value) {
        sensors().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] {value}).build());
    }

    /** The screen's one view, built in code. */
    private static View content(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(Activity a) {
        return ((TextView) content(a)).getText().toString();
    }

    @Test
    public void proximityShowsNearAndFarAndPassesOnceBothSeen() {
        Sensor s = addSensor(Sensor.TYPE_PROXIMITY, 5);
        ProximityTest a = Robolectric.buildActivity(ProximityTest.class).setup().get();
        assertTrue(wakeLockHeld());
        sense(s, 0);
        sense(s, 0);
        assertTrue(text(a).contains("Distance : 0.0\nNear"));
        assertFalse(a.isFinishing());
        sense(s, 5);
        assertTrue(text(a).contains("Distance : 5.0\nFar"));
        assertTrue(a.isFinishing());
        assertEquals(32, shadowOf(a).getResultCode());
        assertFalse(sensors().hasListener(a));
    }

    @Test
    public void proximityLeavesWithZeroAndStopsListening() {
        addSensor(Sensor.TYPE_PROXIMITY, 5);
        ActivityController<ProximityTest> c = Robolectric.buildActivity(ProximityTest.class).setup();
        leaveByDoubleBack(c.get());
        c.pause();
        assertFalse(sensors().hasListener(c.get()));
        assertFalse(wakeLockHeld());
    }

    @Test
    public void intensityShowsLuxAndPassesOnceDarkAndBrightSeen() {
        Sensor s = addSensor(Sensor.TYPE_LIGHT, 10000);
        IntensityTest a = Robolectric.buildActivity(IntensityTest.class).setup().get();
        assertTrue(wakeLockHeld());
        sense(s, 300);
        sense(s, 50);
        assertTrue(text(a).contains("Lux : 50.0\nBright"));
        assertFalse(a.isFinishing());
        sense(s, 49);
        assertTrue(text(a).contains("Lux : 49.0\nDark"));
        assertTrue(a.isFinishing());
        assertEquals(33, shadowOf(a).getResultCode());
        assertFalse(sensors().hasListener(a));
    }

    @Test
    public void intensityLeavesWithZeroAndStopsListening() {
        addSensor(Sensor.TYPE_LIGHT, 10000);
        ActivityController<IntensityTest> c = Robolectric.buildActivity(IntensityTest.class).setup();
        leaveByDoubleBack(c.get());
        c.pause();
        assertFalse(sensors().hasListener(c.get()));
        assertFalse(wakeLockHeld());
    }

    // ---- TouchTest ----

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** One finger down at the top left, dragged over every cell of the 5 x 8 grid row by row. */
    private static void swipeAllCells(TouchTest a) {
        View v = content(a);
        float w = v.getWidth() / 5f;
        float h = v.getHeight() / 8f;
        touch(v, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        for (int i = 1; i < 40; i++) {
            assertFalse(a.isFinishing());
            touch(v, MotionEvent.ACTION_MOVE, (i % 5 + 0.5f) * w, (i / 5 + 0.5f) * h);
        }
        touch(v, MotionEvent.ACTION_UP, 4.5f * w, 7.5f * h);
    }

    @Test
    public void touchColoursATouchedCell() {
        TouchTest a = Robolectric.buildActivity(TouchTest.class).setup().get();
        View v = content(a);
        assertEquals(a.getWindow().getDecorView().getHeight(), v.getHeight());
        float w = v.getWidth() / 5f;
        float h = v.getHeight() / 8f;
        touch(v, MotionEvent.ACTION_DOWN, 2.5f * w, 1.5f * h);
        touch(v, MotionEvent.ACTION_UP, 2.5f * w, 1.5f * h);
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        ShadowLegacyCanvas sc = (ShadowLegacyCanvas) shadowOf(canvas);
        int filled = 0;
        for (int i = 0; i < sc.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent r = sc.getDrawnRect(i);
            if (r.paint.getStyle() == Paint.Style.FILL && r.paint.getColor() == Color.GREEN) {
                filled++;
                assertEquals(2 * w, r.rect.left, 0.5f);
                assertEquals(1 * h, r.rect.top, 0.5f);
                assertEquals(3 * w, r.rect.right, 0.5f);
                assertEquals(2 * h, r.rect.bottom, 0.5f);
            }
        }
        assertEquals(1, filled);
        assertFalse(a.isFinishing());
    }

    @Test
    public void touchFromFunctionTestPassesWith34WhenEveryCellWasTouched() {
        TouchTest a = Robolectric.buildActivity(TouchTest.class).setup().get();
        assertTrue(wakeLockHeld());
        swipeAllCells(a);
        assertTrue(a.isFinishing());
        assertEquals(34, shadowOf(a).getResultCode());
    }

    @Test
    public void touchFromFactoryTestAppPassesWith203() {
        Intent i = new Intent(app, TouchTest.class).putExtra("TSP_TEST_START", "TSP_TEST_START");
        TouchTest a = Robolectric.buildActivity(TouchTest.class, i).setup().get();
        swipeAllCells(a);
        assertEquals(203, shadowOf(a).getResultCode());
    }

    @Test
    public void touchLeavesWithZero() {
        ActivityController<TouchTest> c = Robolectric.buildActivity(TouchTest.class).setup();
        leaveByDoubleBack(c.get());
        c.pause();
        assertFalse(wakeLockHeld());
    }

    // ---- SdCardTest ----

    @Test
    public void sdCardShowsMountedWithTotalAndFreeSize() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
        SdCardTest a = Robolectric.buildActivity(SdCardTest.class).setup().get();
        assertTrue(wakeLockHeld());
        String t = text(a);
        assertTrue(t, t.contains("SD card mounted"));
        assertTrue(t, t.contains("Total : " + Formatter.formatFileSize(a, 1000L * ShadowStatFs.BLOCK_SIZE)));
        assertTrue(t, t.contains("Free : " + Formatter.formatFileSize(a, 300L * ShadowStatFs.BLOCK_SIZE)));
    }

    @Test
    public void sdCardShowsNotMountedWithoutSizes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SdCardTest a = Robolectric.buildActivity(SdCardTest.class).setup().get();
        String t = text(a);
        assertTrue(t, t.contains("SD card not mounted (removed)"));
        assertFalse(t, t.contains("Total"));
    }

    @Test
    public void sdCardLeavesWithZero() {
        ActivityController<SdCardTest> c = Robolectric.buildActivity(SdCardTest.class).setup();
        leaveByDoubleBack(c.get());
        c.pause();
        assertFalse(wakeLockHeld());
    }
}
