/*
 * Stand-in for the vendor camera device library com.sec.android.seccamera.SecCamera (the phone's
 * rear 5 MP and front VGA camera with the maker's data-line check). There is no camera here: it
 * keeps the parameters it is given and answers on the main looper as the device would. A preview
 * started with chk_dataline "1" reports the check done, or the error code a test or run set for
 * it (1 data line, 1000 wrong firmware); autoFocus reports focused=1, or the result set for the
 * next focus; takePicture gives the shutter, no raw data and a JPEG of a plain grey frame at the
 * picture size. A released device reports nothing more.
 */
package com.sec.android.seccamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SecCamera {
    public interface PictureCallback {
        void onPictureTaken(byte[] data, SecCamera camera);
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface AutoFocusCallback {
        void onAutoFocus(int focused, SecCamera camera);
    }

    public interface ErrorCallback {
        void onError(int error, SecCamera camera);
    }

    public interface OnZoomChangeListener {
        void onZoomChange(int zoomValue, boolean stopped, SecCamera camera);
    }

    public interface OnChkDataLineListener {
        void onChkDataLineDone();
    }

    public static class Parameters {
        private final HashMap<String, String> mMap = new HashMap<String, String>();

        public void set(String key, String value) {
            mMap.put(key, value);
        }

        public void set(String key, int value) {
            mMap.put(key, Integer.toString(value));
        }

        public String get(String key) {
            return mMap.get(key);
        }

        public int getInt(String key) {
            return Integer.parseInt(mMap.get(key));
        }

        public void setZoom(int value) {
            set("zoom", value);
        }

        public boolean isZoomSupported() {
            return "true".equals(get("zoom-supported"));
        }

        public int getMaxZoom() {
            return getInt("max-zoom");
        }

        public boolean isSmoothZoomSupported() {
            return "true".equals(get("smooth-zoom-supported"));
        }

        /** "widthxheight" */
        public String getPictureSize() {
            return get("picture-size");
        }

        public void setPictureSize(int width, int height) {
            set("picture-size", width + "x" + height);
        }

        public void setPreviewSize(int width, int height) {
            set("preview-size", width + "x" + height);
        }

        public void setAntibanding(String antibanding) {
            set("antibanding", antibanding);
        }
    }

    private static volatile SecCamera sLastOpened;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Parameters mParameters = new Parameters();
    private ErrorCallback mErrorCallback;
    private OnChkDataLineListener mChkDataLineListener;
    private OnZoomChangeListener mZoomChangeListener;
    private SurfaceHolder mHolder;
    private int mShootingMode;
    private int mDefaultImei;
    private boolean mReleased;
    private int mNextFocus = 1;
    private int mNextCheckError = 0;

    private SecCamera(int cameraId) {
        // What the sensors offer: 5 MP pictures from the rear one, VGA from the front one.
        mParameters.set("picture-size", cameraId == 1 ? "640x480" : "2560x1920");
        mParameters.set("preview-size", "640x480");
        mParameters.set("zoom", 0);
        mParameters.set("zoom-supported", "true");
        mParameters.set("max-zoom", 12);
        mParameters.set("smooth-zoom-supported", "false");
    }

    public static SecCamera open(int cameraId) {
        sLastOpened = new SecCamera(cameraId);
        return sLastOpened;
    }

    /** The device opened last: a test or run reaches the device through it. */
    public static SecCamera getLastOpened() {
        return sLastOpened;
    }

    /** The next autoFocus reports this value instead of 1 (focused). */
    public void setNextFocusResult(int focused) {
        mNextFocus = focused;
    }

    /** The next data-line check reports this error code (1, 1000, ...) instead of done. */
    public void setNextCheckError(int error) {
        mNextCheckError = error;
    }

    public Parameters getParameters() {
        Parameters p = new Parameters();
        p.mMap.putAll(mParameters.mMap);
        return p;
    }

    public void setParameters(Parameters params) {
        mParameters.mMap.putAll(params.mMap);
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        mHolder = holder;
    }

    public void startPreview() {
        if (!"1".equals(mParameters.get("chk_dataline"))) {
            return;
        }
        final int error = mNextCheckError;
        mNextCheckError = 0;
        report(new Runnable() {
            public void run() {
                if (error != 0) {
                    mErrorCallback.onError(error, SecCamera.this);
                } else {
                    mChkDataLineListener.onChkDataLineDone();
                }
            }
        });
    }

    public void stopPreview() {
    }

    public void release() {
        mReleased = true;
    }

    public void autoFocus(final AutoFocusCallback cb) {
        final int focused = mNextFocus;
        mNextFocus = 1;
        report(new Runnable() {
            public void run() {
                cb.onAutoFocus(focused, SecCamera.this);
            }
        });
    }

    public void takePicture(final ShutterCallback shutter, final PictureCallback raw,
            final PictureCallback jpeg) {
        String[] size = mParameters.get("picture-size").split("x");
        Bitmap frame = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] data = out.toByteArray();
        report(new Runnable() {
            public void run() {
                shutter.onShutter();
                raw.onPictureTaken(null, SecCamera.this);
                jpeg.onPictureTaken(data, SecCamera.this);
            }
        });
    }

    public void setErrorCallback(ErrorCallback cb) {
        mErrorCallback = cb;
    }

    public void setZoomChangeListener(OnZoomChangeListener listener) {
        mZoomChangeListener = listener;
    }

    public void startSmoothZoom(final int value) {
        mParameters.setZoom(value);
        report(new Runnable() {
            public void run() {
                mZoomChangeListener.onZoomChange(value, true, SecCamera.this);
            }
        });
    }

    public void setShootingMode(int mode) {
        mShootingMode = mode;
    }

    public void setDefaultIMEI(int value) {
        mDefaultImei = value;
    }

    public void setChkDataLineListener(OnChkDataLineListener listener) {
        mChkDataLineListener = listener;
    }

    /** Device events reach the caller on the main looper, and none after release. */
    private void report(final Runnable event) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mReleased) {
                    event.run();
                }
            }
        });
    }
}
