/*
 * Camera check activity that shows a full-screen landscape preview. The camera key first takes a
 * picture, and its next press finishes with RESULT_OK; the focus key runs autofocus; two back
 * presses finish with RESULT_CANCELED. The inner Preview opens the camera when its surface is
 * created, sizes and starts the preview when the surface changes, and releases it when the surface
 * is destroyed, so the camera is held only while the view exists. The callback classes record what
 * the camera reported in the m...CallbackResult flags, and the JPEG callback also writes the
 * picture to the SD card.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPreview extends Activity {
	private String TAG = "CameraTest";
	Camera mCamera;
	private Preview mPreview;

	/**
	 * Set by the first back press and cleared by the second, which exits. Other keys leave it set,
	 * so any later back press still exits.
	 */
	boolean mDoubleClick = false;
	
	private boolean mRawPreviewCallbackResult = false;
	private boolean mShutterCallbackResult = false;
	private boolean mRawPictureCallbackResult = false;
	private boolean mJpegPictureCallbackResult = false;
	private boolean mErrorCallbackResult = false;
	private boolean mAutoFocusCallbackResult = false;
	
	private int mFocusState = 0;

	private RawPreviewCallback mRawPreviewCallback = new RawPreviewCallback();
	private TestShutterCallback mShutterCallback = new TestShutterCallback();
	private RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	private JpegPictureCallback mJpegPictureCallback = new JpegPictureCallback();
	private TestErrorCallback mErrorCallback = new TestErrorCallback();
	private TestAutoFocusCallback mAutoFocusCallback = new TestAutoFocusCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPreview = new Preview(this);
		setContentView(mPreview);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Returning true for every key keeps all keys from their default handling, so back leaves the
	 * screen only through the two-press rule.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// The second camera press finishes as soon as a picture has been requested, even if
			// the JPEG callback has not yet arrived.
			if (mPreview.isSnapTaken()) {
				onFinish();
			} else {
				mPreview.doSnap();
			}
			break;
		case KeyEvent.KEYCODE_FOCUS:
			mPreview.doFocus(true);
			break;
		case KeyEvent.KEYCODE_BACK:
			Log.e("KEYCODE","This is back_key");
			// Back must be pressed twice to leave the test
			if (!mDoubleClick) {
				mDoubleClick = true;
			} else {
				mDoubleClick = false;
				onExit();
			}
			break;
		}
		return true;
	}

	private final class JpegPictureCallback implements PictureCallback {
		public void onPictureTaken(byte[] rawData, Camera camera) {
			try {
				if (rawData != null) {
					mJpegPictureCallbackResult = true;
					// The bytes are written as they are to /sdcard/test.bmp, replacing any earlier
					// picture. The stream closes in finally even if the write fails, and an
					// IOException is only logged, with mJpegPictureCallbackResult already true.
					File rawoutput = new File("/sdcard/test.bmp");
					FileOutputStream outStream = new FileOutputStream(rawoutput);
					try {
						outStream.write(rawData);
					} finally {
						outStream.close();
					}
					Log.v(TAG, "JpegPictureCallback rawDataLength = "
							+ rawData.length);
				} else {
					mJpegPictureCallbackResult = false;
				}
				Log.v(TAG, "Jpeg Picture callback");
			} catch (IOException e) {
				Log.v(TAG, "Error writing picture to sd card.");
			}
		}
	}

	private final class RawPictureCallback implements PictureCallback {
		public void onPictureTaken(byte[] rawData, Camera camera) {
		}
	}

	private final class RawPreviewCallback implements PreviewCallback {
		public void onPreviewFrame(byte[] rawData, Camera camera) {

			Log.v(TAG, "Preview callback start");
			
			int rawDataLength = 0;
			if (rawData != null) {

				rawDataLength = rawData.length;
			}

			if (rawDataLength > 0) {
				mRawPreviewCallbackResult = true;
			} else {
				mRawPreviewCallbackResult = false;
			}
			mCamera.stopPreview();
			
			Log.v(TAG, "Preview callback stop");
			
		}
	}

	private final class TestShutterCallback implements ShutterCallback {
		public void onShutter() {
			mShutterCallbackResult = true;
			Log.v(TAG, "onShutter called");
		}
	}

	private final class TestErrorCallback implements ErrorCallback {

		public void onError(int error, Camera camera) {
			mErrorCallbackResult = true;
			Log.e("CameraPreview", "The Error code is: " + error);
		}
	}

	private final class TestAutoFocusCallback implements AutoFocusCallback {
		public void onAutoFocus(boolean success, Camera camera) {
			if (!success) {
				Toast.makeText(CameraPreview.this,
						"Autofocus FAIL", Toast.LENGTH_SHORT).show();
			}
			// The outcome is stored whether or not it succeeded, so each focus attempt overwrites
			// the last one.
			mAutoFocusCallbackResult = success;
			Log.v(TAG, "AutoFocus " + success);

		}
	}

	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		SurfaceHolder mHolder;

		/**
		 * This field, not the activity's mCamera, is the one the surface callbacks open, configure
		 * and release.
		 */
		Camera mCamera;

		private boolean mSnapTaken = false;

		public boolean isSnapTaken() {
			return mSnapTaken;
		}

		Preview(Context context) {
			super(context);

			mHolder = getHolder();
			mHolder.addCallback(this);
			// The camera preview draws into the surface's buffers, which is why the holder is
			// given the push-buffer type.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		}

		public void surfaceCreated(SurfaceHolder holder) {
			// The camera is opened when the surface exists and released when it is destroyed. If
			// the display cannot be attached, the camera is released at once and mCamera is left
			// null; the other callbacks and the keys then leave it alone.
			mCamera = Camera.open();
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException exception) {
				mCamera.release();
				mCamera = null;
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera == null) return;
			mCamera.stopPreview();

			mCamera.release();
			mCamera = null;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			// Runs after surfaceCreated. The preview size is set to the camera's supported size
			// closest to the surface's own width and height before the preview starts.
			if (mCamera == null) return;
			Camera.Parameters parameters = mCamera.getParameters();
			Camera.Size size = parameters.getSupportedPreviewSizes().get(0);
			for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
				// Each size scores the sum of its width and height differences. For an 800x480
				// surface, 640x480 scores 160+0=160 and 800x600 scores 0+120=120, so 800x600 is
				// chosen. Because the test is a strict <, the earlier size is kept on a tie.
				if (Math.abs(s.width - w) + Math.abs(s.height - h) < Math.abs(size.width - w) + Math.abs(size.height - h)) {
					size = s;
				}
			}
			parameters.setPreviewSize(size.width, size.height);
			mCamera.setParameters(parameters);
			mCamera.startPreview();
		}

		public void doFocus(boolean pressed) {
			if (mCamera == null) return;
			// The result arrives on mAutoFocusCallback; the pressed argument is not used.
			mCamera.autoFocus(mAutoFocusCallback);
		}

		public void doSnap() {
			Log.v(TAG, "doSnap: mFocusState=" + mFocusState);
			if (mFocusState == 1 && mFocusState == 0) {
				if (mFocusState == 1) {
					mFocusState = 2;
				} else if (mFocusState == 0) {
					return;
				}
			} else {
				// With no camera, nothing is marked, so the next camera press tries again instead
				// of finishing.
				if (mCamera == null) return;
				// The flag is set before takePicture so the next camera press finishes the test.
				// The shutter, raw and JPEG callbacks then fire in that order as the capture goes
				// on.
				mSnapTaken = true;
				mCamera.takePicture(mShutterCallback, mRawPictureCallback,
						mJpegPictureCallback);
			}
		}
	}
	private void onFinish() {
		// RESULT_OK reports a finished camera test to the caller, while onExit reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_OK);
		Log.i("CameraPriview Test", "Result OK");
		finish();
	}
	
	private void onExit() {
		setResult(Activity.RESULT_CANCELED);
		Log.i("CameraPriview Test", "Result OK");
		finish();
	}
}
