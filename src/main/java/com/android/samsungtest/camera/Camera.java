/*
 * Runs a factory camera test: it opens the camera chosen by the launching intent, shows a preview,
 * reports through broadcasts whether the preview started, and returns one captured JPEG as the
 * activity result. onCreate opens the device on a helper thread and joins it, then surfaceChanged
 * or onResume reach setViewFinder, which applies parameters, starts the preview and posts
 * mStartCheck. The device calls onChkDataLineDone when its data-line check ends; that restarts the
 * preview and lets the camera key and half-press through. Shutter and key input pass through
 * doFocus and doSnap to ImageCapture.onSnap, whose takePicture ends in JpegPictureCallback, which
 * stores the bytes in the result intent and finishes. The input handlers are gated by the shared
 * flags mPausing, mDataline_chk, mIsCaptureEnble, mFocusState and mStatus.
 */
package com.android.samsungtest.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import stubs.telephony.Phone;
import stubs.telephony.PhoneFactory;
import com.android.samsungtest.FactoryTest.R;
import com.sec.android.seccamera.SecCamera;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * Acts as its own surface callback, shutter listener and data-line listener, so all device, view
 * and key events land on the main thread's fields below.
 */
public class Camera extends Activity implements
SurfaceHolder.Callback, ShutterButton.OnShutterButtonListener,
SecCamera.OnChkDataLineListener {

	/**
	 * Camera selectors compared against cameraType and passed to SecCamera.open; every branch
	 * treats NONE the same as REAR.
	 */
	public static int NONE = -1;
	public static int REAR = 0;
	public static int FRONT = 1;

	/**
	 * Static and set in onCreate from the "camera_id" extra, so it keeps the last launch's choice.
	 */
	public static int cameraType = NONE;
	/**
	 * Read from the "flash_enable" extra; when it is 1, setViewFinder sets flash-mode to torch and
	 * skips asking for the data-line check.
	 */
	public static int mFlashEnable = 0;
	private static final String TAG = "testCamera";

	private final String IMEI = "ril.IMEI";
	private final String DEFAULT_IMEI = "357858010034783";

	// Screen resolution the preview and picture sizes are chosen for.
	private static final String DISPLAY_RESOLUTION = "800x480";

	/**
	 * Values of mStatus, together with IDLE; onSnap moves IDLE to SNAPSHOT_IN_PROGRESS, the JPEG
	 * callback sets SNAPSHOT_COMPLETED and restartPreview goes back to IDLE.
	 */
	private static final int SNAPSHOT_IN_PROGRESS = 2;
	private static final int SNAPSHOT_COMPLETED = 4;

	/**
	 * Focus state machine: autoFocus moves NOT_STARTED to FOCUSING, doSnap during focusing moves
	 * it to FOCUSING_SNAP_ON_FINISH, AutoFocusCallback ends in SUCCESS or FAIL, and
	 * clearFocusState or stopPreview go back to NOT_STARTED.
	 */
	private static final int FOCUS_NOT_STARTED = 0;
	private static final int FOCUSING = 1;
	private static final int FOCUSING_SNAP_ON_FINISH = 2;
	private static final int FOCUS_SUCCESS = 3;
	private static final int FOCUS_FAIL = 4;

	private SoundPool mSoundPool;

	private SecCamera mCameraDevice;

	private VideoPreview mSurfaceView;
	private View mFocusSuccessIndicator;

	/**
	 * Holds the last JPEG bytes; the JPEG callback copies this reference into the result intent
	 * under "capture_data".
	 */
	public byte[] capturedData = null;

	private Animation mFocusBlinkAnimation;
	private FocusRectangle mFocusRectangle;
	private boolean mZooming = false;
	private boolean mSmoothZoomSupported = false;

	/**
	 * IDLE is a static final constant declared further down, so it can be used here.
	 */
	private int mStatus = IDLE;

	private final String ESN_FULL_MATCH_STRING = "TRUE";
	private Phone mPhone = null;

	private String mEsn = null;

	/**
	 * 0 means not yet known, 1 means the preview started and 2 means it failed; mStartCheck,
	 * mReceiver and the error paths read or set it.
	 */
	private int mCameraStarted = 0;

	private SurfaceHolder mSurfaceHolder = null;

	private boolean mDidRegister = false;

	/**
	 * Message 3 waits for a snapshot to finish and then dismisses the freeze frame; message 4
	 * clears the keep-screen-on flag.
	 */
	private Handler mHandler = new MainHandler();
	private ToneGenerator mFocusToneGenerator;

	private Capturer mCaptureObject;

	private ShutterCallback mShutterCallback = new ShutterCallback();
	private RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

	private ErrorCallback mErrorCallback = new ErrorCallback();

	/**
	 * mPausing is set first thing in onPause and cleared in onResume; late callbacks, snaps and
	 * setViewFinder return early while it is set.
	 */
	private boolean mPausing = false;
	/**
	 * Stays false until onChkDataLineDone, so the half-press and the camera key are ignored until
	 * the device's data-line check has finished.
	 */
	private boolean mDataline_chk = false;

	/**
	 * A fresh instance is created in each onResume and dropped in onPause; surfaceChanged and
	 * AutoFocusCallback point mCaptureObject at it.
	 */
	private ImageCapture mImageCapture = null;
	protected PowerManager.WakeLock mWakeLock;

	private boolean mPreviewing = false;

	private View mFocusFailIndicator;

	private int mFocusState = FOCUS_NOT_STARTED;

	/**
	 * Set from the "ommision_test" extra; when true, the back key must be pressed twice within 2
	 * seconds to leave.
	 */
	public boolean ommisionTest = false;

	private ZoomButtonsController mZoomButtons;
	private final ZoomListener mZoomListener = new ZoomListener();
	private SecCamera.Parameters mParameters;

	private ShutterButton mShutterButton;

	/**
	 * mZoomValue is kept between 0 and mZoomMax by every zoom path; mZoomMax stays 0 when zoom is
	 * unsupported, which blocks zooming in.
	 */
	private int mZoomValue; // The current zoom value.
	private int mZoomMax; // The max zoom supported.

	/**
	 * Size last applied by setViewFinder; a repeat call with the same size while previewing
	 * returns without restarting.
	 */
	private int mViewFinderWidth,
	mViewFinderHeight;
	private int mOriginalViewFinderWidth,
	mOriginalViewFinderHeight;
	private boolean mKeepAndRestartPreview;

	/**
	 * Timestamps taken in the focus, shutter, raw and JPEG callbacks, used only to log the time
	 * between steps.
	 */
	private long mFocusStartTime;
	private long mFocusCallbackTime;

	private long mCaptureStartTime;
	private long mShutterCallbackTime;
	private long mRawPictureCallbackTime;

	private int mSoundPoolId = 0;

	private int mPicturesRemaining;
	private AlertDialog mErrorPopup = null;

	/**
	 * The device calls this during a smooth zoom; the last call has stopped set to true, which
	 * clears mZooming so onZoom accepts the next step.
	 */
	private final class ZoomListener implements SecCamera.OnZoomChangeListener {
		public void onZoomChange(int value, boolean stopped,
		SecCamera camera) {
			Log.v(TAG, "ZoomListener: zoom value=" + value + ". stopped="
			+ stopped);
			mZoomValue = value;
			mParameters.setZoom(value);

			// Keep mParameters up to date. We do not getParameter again in
			// takePicture.
			if (stopped)
				mZooming = false;
			updateZoomButtonsEnabled();
		}
	}

	/**
	 * Does nothing when the parameters report no zoom support, so mZoomButtons is only created for
	 * cameras that can zoom.
	 */
	private void initializeZoom() {
		if (!mParameters.isZoomSupported())
			return;

		mZoomMax = mParameters.getMaxZoom();
		Log.v(TAG, "Max zoom=" + mZoomMax);

		mSmoothZoomSupported = mParameters.isSmoothZoomSupported();
		Log.v(TAG, "Smooth zoom supported=" + mSmoothZoomSupported);
		mCameraDevice.setZoomChangeListener(mZoomListener);

		// The on-screen zoom controls hang off the preview view, hide themselves after use and
		// repeat a held button every 100 ms.
		mZoomButtons = new ZoomButtonsController(mSurfaceView);
		mZoomButtons.setAutoDismissed(true);
		mZoomButtons.setZoomSpeed(100);
		mZoomButtons
		.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			public void onVisibilityChanged(boolean visible) {
				if (visible) {
					updateZoomButtonsEnabled();
				}
			}

			// Each press moves one step. Example with mZoomValue 3 and mZoomMax 10, zoom in: with
			// smooth zoom it calls startSmoothZoom(4) and sets mZooming, which blocks further
			// presses until ZoomListener reports stopped; without it the value becomes 4 and is
			// applied at once.
			public void onZoom(boolean zoomIn) {
				if (!isZooming()) {
					if (zoomIn) {
						if (mZoomValue < mZoomMax) {
							if (mSmoothZoomSupported) {
								mCameraDevice
								.startSmoothZoom(mZoomValue + 1);
								mZooming = true;
							} else {
								mParameters.setZoom(++mZoomValue);
								mCameraDevice.setParameters(mParameters);
								updateZoomButtonsEnabled();
							}
						}
					} else {
						if (mZoomValue > 0) {
							if (mSmoothZoomSupported) {
								mCameraDevice
								.startSmoothZoom(mZoomValue - 1);
								mZooming = true;
							} else {
								mParameters.setZoom(--mZoomValue);
								mCameraDevice.setParameters(mParameters);
								updateZoomButtonsEnabled();
							}
						}
					}
				}
			}
		});
	}

	private boolean isZooming() {
		Log.v(TAG, "mZooming=" + mZooming);
		return mZooming;
	}

	/**
	 * Disables each direction at its limit, for example zoom-out at value 0 and zoom-in at
	 * mZoomMax.
	 */
	private void updateZoomButtonsEnabled() {
		mZoomButtons.setZoomInEnabled(mZoomValue < mZoomMax);
		mZoomButtons.setZoomOutEnabled(mZoomValue > 0);
	}

	// Focus key or half-Shutter pressed
	public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
		// Ignored while pausing, before the data-line check is done, while focusing or shooting,
		// and during the 1-second block that startTimerCaptureBlock starts after each preview
		// start.
		Log.i(TAG, "call onShutterButtonFocus");
		if (mPausing || !mDataline_chk) {
			return;
		}

		if (mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH
		|| mStatus == SNAPSHOT_IN_PROGRESS) {
			Log.i(TAG, "ignore onShutterButtonFocus - mFocusState : "
			+ mFocusState + " mStatus: " + mStatus);
			return;
		}
		if (mIsCaptureEnble == false) {
			Log.e(TAG, "mIsCaptureEnble is false");
			return;
		}
		switch (b.getId()) {
			case R.id.shutter_button:
				doFocus(pressed);
				break;
		}
	}

	private void clearFocusState() {
		mFocusState = FOCUS_NOT_STARTED;
	}

	/**
	 * On press, the rear camera (or NONE) autofocuses while previewing and snaps directly when not
	 * previewing; the front camera has no autofocus path and snaps at once. On release the focus
	 * state is reset, unless a snap is waiting for focus to end.
	 */
	private void doFocus(boolean pressed) {
		Log.i(TAG, "doFocus - pressed:" + pressed + " cameraType:"
		+ cameraType + " mPreviewing:" + mPreviewing);
		if (pressed) { // Focus key down or trackball down
			if (cameraType == REAR || cameraType == NONE) {
				if (mPreviewing) {
					autoFocus();
				} else {
					if (mCaptureObject != null) {
						mCaptureObject.onSnap();
					}
				}
				return;
			}
			if (mCaptureObject != null) {
				mCaptureObject.onSnap();
			}
		} else { // Focus key up or trackball up
			if (mFocusState == FOCUSING_SNAP_ON_FINISH) {
				// The user released "focus" before focus completed.
				// Do nothing.
				return;
			}

			clearFocusState();
			updateFocusIndicator();
		}
	}

	/**
	 * The state becomes FOCUSING before the device call, so repeat requests are ignored and the
	 * indicator blinks; the result arrives in AutoFocusCallback. The flash-value parameter is
	 * applied before autofocus starts.
	 */
	private void autoFocus() {
		Log.i(TAG, "call autoFocus");
		if (mFocusState == FOCUSING_SNAP_ON_FINISH || mFocusState == FOCUSING) {
			// Ignore additional requests of autofocus.
			return;
		}
		if (mCameraDevice == null)
			return;
		mFocusStartTime = System.currentTimeMillis();
		mFocusState = FOCUSING;
		updateFocusIndicator();
		mParameters.set("flash-value", "1");
		Log.i(TAG, "autofocus - set flash on");
		mCameraDevice.setParameters(mParameters);

		mCameraDevice.autoFocus(mAutoFocusCallback);
	}

	/**
	 * Full shutter press; unlike the half-press it does not wait for mDataline_chk, but it keeps
	 * the pause, snapshot and capture-block checks.
	 */
	public void onShutterButtonClick(ShutterButton b) {
		Log.i(TAG, "call onShutterButtonClick");

		if (mPausing) {
			return;
		}

		if (mStatus == SNAPSHOT_IN_PROGRESS) {
			Log.i(TAG, "ignore onShutterButtonClick - mFocusState : "
			+ mFocusState + " mStatus: " + mStatus);
			return;
		}
		if (mIsCaptureEnble == false) {
			Log.e(TAG, "mIsCaptureEnble is false");
			return;
		}
		switch (b.getId()) {
			case R.id.shutter_button:
				doSnap();
				break;
		}
	}

	/**
	 * The front camera snaps at once. Other cameras snap only after focus succeeded or when no
	 * preview is running. During focusing the snap is deferred to AutoFocusCallback through
	 * FOCUSING_SNAP_ON_FINISH, and after a failed or unstarted focus the shot is dropped.
	 */
	private void doSnap() {
		Log.w(TAG, "doSnap()- mFocusState:" + mFocusState);
		if (cameraType == FRONT) {
			if (mCaptureObject != null) {
				mCaptureObject.onSnap();
			}
			return;
		}
		if (mFocusState == FOCUS_SUCCESS || !mPreviewing) {
			if (mCaptureObject != null) {
				mCaptureObject.onSnap();
			}
			clearFocusState();
			updateFocusIndicator();
		} else if (mFocusState == FOCUS_FAIL) {
			Log.w(TAG, "doSnap()- FOCUS_FAIL : the shot is canceled");
		} else if (mFocusState == FOCUSING) {
			mFocusState = FOCUSING_SNAP_ON_FINISH;
			Log.w(TAG, "doSnap()- FOCUSING : the shot is canceled");
		} else if (mFocusState == FOCUS_NOT_STARTED) {
			Log.w(TAG, "doSnap()- FOCUS_NOT_STARTED : the shot is canceled");
		}
	}

	/**
	 * Receives the compressed picture and ends the test with it; the location argument is ignored.
	 */
	private final class JpegPictureCallback implements SecCamera.PictureCallback {
		byte[] mJpegData = null;

		public JpegPictureCallback(Location loc) {

		}

		public void onPictureTaken(final byte[] jpegData, final SecCamera camera) {
			if (mPausing) {
				return;
			}

			long now = System.currentTimeMillis();
			Log.i(TAG, (now - mRawPictureCallbackTime)
			+ "ms elapsed between RawPictureCallback and JpegPictureCallback.");

			mJpegData = jpegData;
			// The decode only logs the picture's size; the original bytes are what gets returned.
			Bitmap testPic = BitmapFactory.decodeByteArray(mJpegData, 0,
			mJpegData.length);
			if (testPic != null)
			Log.i(TAG, "testPic[" + testPic.getWidth() + " "
			+ testPic.getHeight() + "]");
			SavingImageForCaptureIntent(camera);
		}

		/**
		 * Stores the bytes, marks the snapshot complete, broadcasts CAMERA_STOPPED, sets RESULT_OK
		 * with "capture_data" and finishes. It then queues message 3 so that 1500 ms pass after
		 * the raw callback: a raw callback 400 ms ago gives a 1100 ms delay, and one 1800 ms ago
		 * gives 0.
		 */
		public void SavingImageForCaptureIntent(SecCamera camera) {
			if (mJpegData != null) {
				capturedData = mJpegData;
				mJpegData = null;
			}

			Log.i(TAG, "mStatus = SNAPSHOT_COMPLETED");
			mStatus = SNAPSHOT_COMPLETED;
			sendBroadcast(new Intent("android.intent.action.CAMERA_STOPPED"));
			Intent intent_dc = getIntent();
			intent_dc.putExtra("capture_data", capturedData);
			setResult(RESULT_OK, intent_dc);
			finish();

			long delay = 1500 - (System.currentTimeMillis() - mRawPictureCallbackTime);
			mHandler.sendEmptyMessageDelayed(3, Math.max(delay, 0));

		}

	}

	/**
	 * The raw bytes are not used; only the arrival time is kept for the lag logs.
	 */
	private final class RawPictureCallback implements SecCamera.PictureCallback {
		public void onPictureTaken(byte[] rawData, SecCamera camera) {
			Log.i(TAG, "got RawPictureCallback...");
			mRawPictureCallbackTime = System.currentTimeMillis();

			Log.i(TAG, (mRawPictureCallbackTime - mShutterCallbackTime)
			+ "ms elapsed between ShutterCallback and RawPictureCallback.");
		}
	}

	private final class ShutterCallback implements
	SecCamera.ShutterCallback {
		/**
		 * Logs the time from onSnap to the shutter; the picture size read here is discarded.
		 */
		public void onShutter() {
			mShutterCallbackTime = System.currentTimeMillis();
			Log.i(TAG, "Shutter lag was " + (mShutterCallbackTime - mCaptureStartTime)
			+ " ms.");
			mParameters.getPictureSize();
		}
	}

	/**
	 * The device reports 1 or 2 as focus success and anything else as failure. mCaptureObject is
	 * filled from mImageCapture when focus ends before surfaceChanged has set it.
	 */
	private final class AutoFocusCallback implements SecCamera.AutoFocusCallback {
		public void onAutoFocus(int focused, SecCamera camera) {
			mFocusCallbackTime = System.currentTimeMillis();
			Log.i(TAG, "Auto focus took " + (mFocusCallbackTime - mFocusStartTime)
			+ " ms.");

			Log.i(TAG, "onAutoFocus - mFocusState:" + mFocusState + " afMsg:"
			+ focused);

			if (mCaptureObject == null) {
				Log.i(TAG, "onAutoFocus - mCaptureObject == null ");
				mCaptureObject = mImageCapture;
			}
			// A deferred snap is taken only on success; on failure the focus popup ends the test.
			if (mFocusState == FOCUSING_SNAP_ON_FINISH && mCaptureObject != null) {
				Log
				.i(TAG,
				"onAutoFocus - mFocusState == FOCUSING_SNAP_ON_FINISH && mCaptureObject != null");
				// The picture is only taken if focus succeeded.
				if (focused == 1 || focused == 2) {
					mFocusState = FOCUS_SUCCESS;
					mCaptureObject.onSnap();
				} else {
					mFocusState = FOCUS_FAIL;
					dialogFocusPopup();
					return;
				}
			} else if (mFocusState == FOCUSING) {
				Log.i(TAG, "onAutoFocus - mFocusState == FOCUSING");
				// The beep sounds only for a plain focus, not for one started with a pending snap,
				// and only when the tone generator could be created in onResume.
				if (mFocusToneGenerator != null)
				mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
				if (focused == 1 || focused == 2) {
					mFocusState = FOCUS_SUCCESS;

				} else {
					// Both failure branches return before updateFocusIndicator, so the rectangle
					// keeps its focusing look while the popup shows.
					mFocusState = FOCUS_FAIL;
					dialogFocusPopup();
					return;
				}
			}else if (mFocusState == FOCUS_NOT_STARTED) {
				Log.i(TAG, "onAutoFocus - mFocusState == FOCUS_NOT_STARTED");
			}

			updateFocusIndicator();
		}
	}

	/**
	 * Error 0 marks the preview as started; the other codes show a popup that marks it failed and
	 * ends the test.
	 */
	public final class ErrorCallback implements SecCamera.ErrorCallback {
		public void onError(int error, SecCamera camera) {
			Log.w(TAG, "onError - " + error);
			switch (error) {
				case 0:
					Log.e(TAG,
					"ErrorCallback - CAMERA_ERROR_MSG_NO_ERROR");
					mCameraStarted = 1;
				break;

				case 1:
					Log.e(TAG,
					"ErrorCallback - CAMERA_ERROR_DATALINE_FAIL");

					// camera-id 2 is what setViewFinder sets for the front camera, so the message
					// names the camera whose data line failed.
					if (mCameraDevice.getParameters().getInt("camera-id") == 2)
						dialogErrorPopup(R.string.front_dataline_fail);
					else
						dialogErrorPopup(R.string.dataline_fail);
				break;

				case 1000:
					Log.e(TAG, "ErrorCallback - CAMERA_ERROR_WRONG_FW");
					dialogErrorPopup(R.string.update_firmware);
				break;

				default:
					Log.e(TAG, "ErrorCallback - CAMERA BAD[" + error + "]");

					dialogErrorPopup(R.string.camera_fail);
				break;
			}
		}
	}

	/**
	 * Marks the start as failed and broadcasts CameraStart.Fail with the caller's TYPE, then
	 * removes any pending mStartCheck so a Pass cannot follow. A popup already showing is
	 * replaced, and the dialog cannot be cancelled; OK returns RESULT_CANCELED and finishes.
	 */
	private void dialogErrorPopup(int msgID) {
		Log.v(TAG, "dialogFocusPopup");
		if (mErrorPopup != null && mErrorPopup.isShowing()) {
			mErrorPopup.dismiss();
		}

		mCameraStarted = 2;
		sendBroadcast(new Intent("com.android.samsungtest.CameraStart.Fail")
		.putExtra("TYPE", getIntent().getIntExtra("TYPE", NONE)));
		mHandler.removeCallbacks(mStartCheck);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warning_msg);
		builder.setMessage(msgID);
		builder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
					int whichButton) {
					setResult(RESULT_CANCELED, getIntent());
					finish();
				}
			});
		builder.setCancelable(false);
		mErrorPopup = builder.create();
		mErrorPopup.show();
	}

	/**
	 * The device calls this when its data-line check ends. It clears chk_dataline, restarts the
	 * preview with that setting, records whether the start worked, posts a fresh start report and
	 * opens the gates that wait for mDataline_chk.
	 */
	public void onChkDataLineDone() {
		Log.i(TAG, "onChkDataLineDone");

		mParameters = mCameraDevice.getParameters(); 
		mParameters.set("chk_dataline", "0");
		// Stops the running preview so the changed parameters take effect on the restart;
		// stopPreview also resets mPreviewing and the focus state.
		stopPreview();
		try {
			Log.i(TAG, "mCameraDevice.setParameters(mParameters)");
			mCameraDevice.setParameters(mParameters);
		} catch (IllegalArgumentException ex) {
		}
		try {
			Log.i(TAG, "mCameraDevice.startPreview()");
			mCameraDevice.startPreview();
			Log.i(TAG, "mCameraDevice.startPreview() sucess mCameraStarted = STARTED");
			mCameraStarted = 1;
		} catch (Throwable ex) {
			Log.i(TAG, "mCameraDevice.startPreview() fail mCameraStarted = FAILED");
			mCameraStarted = 2;
			Log.e(TAG, "exception while startPreview", ex);
		}

		mHandler.removeCallbacks(mStartCheck);
        mHandler.post(mStartCheck);
		
		mPreviewing = true;
		mDataline_chk = true;
		Log.i(TAG, "onChkDataLineDone : mPreviewing set true");
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.i(TAG, "surfaceChanged");
		// Dimensions are turned to landscape, so a 480x800 surface is handled as 800x480.
		if (w < h) {
			int tmp_swp = w;
			w = h;
			h = tmp_swp;
			Log.i(TAG, "swap - w : " + w + " h : " + h);
		}

		mSurfaceView.setVisibility(View.VISIBLE);
		boolean startPreview = true;
		// The first surface size is kept as the original view-finder size.
		if (mOriginalViewFinderWidth == 0) {
			mOriginalViewFinderWidth = w;
			mOriginalViewFinderHeight = h;
		}
		setViewFinder(w, h, startPreview);
		// Capture goes through the ImageCapture made in the latest onResume.
		mCaptureObject = mImageCapture;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		// setViewFinder returns early until a holder is stored here.
		mSurfaceHolder = holder;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		stopPreview();
		mSurfaceHolder = null;
	}

	/**
	 * Releasing the device also clears mPreviewing, since a released device cannot be previewing.
	 */
	private void closeCamera() {
		Log.i(TAG, "closeCamera");
		if (mCameraDevice != null) {
			mCameraDevice.release();
			mCameraDevice = null;
			mPreviewing = false;
			Log.i(TAG, "closeCamera : mPreviewing set false");
		}
	}

	/**
	 * The device is only asked to stop when it is previewing; the flag and the focus state are
	 * reset in every case.
	 */
	private void stopPreview() {
		if (mCameraDevice != null && mPreviewing) {
			mCameraDevice.stopPreview();
		}
		mPreviewing = false;
		Log.i(TAG, "stopPreview : mPreviewing set false");

		clearFocusState();
	}

	/**
	 * Reopens the device after onPause or onStop closed it, with the same shooting mode and error
	 * callback as onCreate, plus the zoom and data-line listeners.
	 */
	private boolean ensureCameraDevice() {
		if (mCameraDevice == null) {
			mCameraDevice = SecCamera.open(cameraType);
			Log.e(TAG, "ensureCameraDevice:Type:" + cameraType);
			// Shooting mode 0 for the rear camera (or NONE), 6 for the front camera
			if (cameraType == REAR || cameraType == NONE) {
				mCameraDevice.setShootingMode(0);
			} else {
				mCameraDevice.setShootingMode(6);
			}
			mCameraDevice.setErrorCallback(mErrorCallback);
			mCameraDevice.setZoomChangeListener(mZoomListener);
			mCameraDevice.setChkDataLineListener(this);
		}
		return mCameraDevice != null;
	}

	/** Called with the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		cameraType = 0;

		// When the extra is absent the type stays NONE, which later code handles like REAR.
		cameraType = getIntent().getIntExtra("camera_id", NONE);
		ommisionTest = getIntent().getBooleanExtra("ommision_test", false);

		mFlashEnable = getIntent().getIntExtra("flash_enable", 0);
		Log.i(TAG, "mFlashEnable " + mFlashEnable);

		// Opening the camera runs on a helper thread while the layout is inflated; join below
		// waits for it before the parameters are read.
		final Thread openCameraThread = new Thread(new Runnable() {
			public void run() {
				mCameraDevice = SecCamera.open(cameraType);
				Log.e(TAG, "onCreate:Type: " + cameraType);
				if (cameraType == REAR || cameraType == NONE) {
					mCameraDevice
					.setShootingMode(0);
				} else {
					mCameraDevice
					.setShootingMode(6);
				}
				mCameraDevice.setErrorCallback(mErrorCallback);

			}
		});
		openCameraThread.start();

		mCameraStarted = 0;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.camera);

		// create WakeLock for camera live time.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired in onResume and released in onPause, keeping the screen fully on during the
		// test.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);

		mSurfaceView = (VideoPreview) findViewById(R.id.camera_preview);
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// Push buffers let the camera write preview frames straight into the surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
		mShutterButton.setOnShutterButtonListener(this);

		mFocusSuccessIndicator = findViewById(R.id.focus_success_indicator);
		mFocusFailIndicator = findViewById(R.id.focus_fail_indicator);
		mFocusBlinkAnimation = AnimationUtils.loadAnimation(this,
		R.anim.auto_focus_blink);
		mFocusBlinkAnimation.setRepeatCount(Animation.INFINITE);
		mFocusBlinkAnimation.setRepeatMode(Animation.REVERSE);
		try {
			openCameraThread.join();
		} catch (InterruptedException e) {
		}
		mParameters = mCameraDevice.getParameters();
		
		// Zoom always starts at 0, the widest setting.
		mZoomValue = 0;
		initializeZoom();
		if (mParameters.isZoomSupported()) {
			mParameters.setZoom(mZoomValue);

		}
		ImageManager.ensureOSXCompatibleFolder();

		mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);

		initCameraSound();

		// The data-line listener is set here on the thread's device; ensureCameraDevice sets it
		// again whenever the device is reopened.
		mCameraDevice.setChkDataLineListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The storage check runs off the main thread; the hint is posted back to the main thread
		// only when no picture fits.
		Thread t = new Thread(new Runnable() {
			public void run() {
				boolean enoughSpace = (calculatePicturesRemaining() > 0);

				if (!enoughSpace) {
					mHandler.post(new Runnable() {
						public void run() {
							updateStorageHint(mPicturesRemaining);
						}
					});
				}
			}
		});
		t.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(TAG, "onResume()");
		// Wake locks count acquisitions by default, so releasing a held lock first keeps exactly
		// one hold.
		if (mWakeLock.isHeld())
			mWakeLock.release();
        mWakeLock.acquire();
		
		// The screen may turn off 120000 ms (2 minutes) after resuming; each key press in
		// onKeyDown queues this message again.
		mHandler.sendEmptyMessageDelayed(4, 120000);
		mPausing = false;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction("com.android.samsungtest.CameraStart.Status");
		filter.addAction("com.android.samsungtest.CameraStop.Status");
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		// mDidRegister lets onPause unregister only when this registration happened.
		registerReceiver(mReceiver, filter);
		mDidRegister = true;

		mImageCapture = new ImageCapture();

		// With a surface present this reopens the camera through setViewFinder; without one it
		// only sets the aspect ratio and surfaceChanged starts the preview later.
		restartPreview();
		updateFocusIndicator();

		try {
			// Volume 85 on a 0-100 scale; a failure leaves the generator null, which
			// AutoFocusCallback checks before beeping.
			mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
			85);

		} catch (RuntimeException e) {
			Log.w(TAG,
			"Exception caught while creating local tone generator: " + e);
			mFocusToneGenerator = null;
		}
	}

	@Override
	public void onStop() {
		// The camera is closed and the pending screen-off message removed; mCameraStarted goes
		// back to 0 so later status requests send nothing.
		Log.i(TAG, "onStop()");
		stopPreview();
		closeCamera();
		mHandler.removeMessages(4);
		super.onStop();
		mCameraStarted = 0;
	}

	@Override
	protected void onDestroy() {
		// Frees the sound pool created by initCameraSound in onCreate.
		mSoundPool.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause()");
		// Set first so that callbacks arriving while the camera closes, and the preview watchdog
		// thread, see the pause and stop.
		mPausing = true;
		mHandler.removeCallbacks(mStartCheck);
		if (mWakeLock.isHeld())
			mWakeLock.release();
		
		stopPreview();
		closeCamera();

		// Close an error popup.
		if (mErrorPopup != null && mErrorPopup.isShowing()) {
			mErrorPopup.dismiss();
		}

		if (mDidRegister) {
			unregisterReceiver(mReceiver);
			mDidRegister = false;
		}
		if (mFocusToneGenerator != null) {
			mFocusToneGenerator.release();
			mFocusToneGenerator = null;
		}

		Log.i(TAG, "mImageCapture = null");
		mImageCapture = null;

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press extends the keep-screen-on time by another 2 minutes and turns the flag
		// back on.
		mHandler.sendEmptyMessageDelayed(4, 120000);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Example in the double-press mode: a first press at t=10000 ms arms the window; a
				// second by t=12000 sets RESULT_OK and passes the key on, while a later one passes
				// it on without a result. The timer also disarms the window after 2000 ms.
				if (ommisionTest) {
					if (mIsPressedBackkey == false) {
						mCurrentTime = Calendar.getInstance().getTimeInMillis();
						mIsPressedBackkey = true;
						startTimer();
						return true;
					} else {
						mIsPressedBackkey = false;
						if(Calendar.getInstance().getTimeInMillis() <= (mCurrentTime + 2000)) {
							if (mStatus == SNAPSHOT_IN_PROGRESS || mStatus == 3) {
								return true;
							}
							setResult(RESULT_OK, getIntent());
							break;
						} else {
							break;
						}
					}
				}
				// Leaving while a picture is being taken is refused; otherwise the result is set
				// and the key goes on to the default handling.
				if (mStatus == SNAPSHOT_IN_PROGRESS || mStatus == 3) {
					// Do not respond to the back key while a picture is
					// being taken.
					return true;
				}
				setResult(RESULT_OK, getIntent());
				break;
			// The call key is swallowed so it cannot leave the test.
			case KeyEvent.KEYCODE_CALL:
				return true;
			case KeyEvent.KEYCODE_CAMERA:
				if (mIsCaptureEnble == false) {
					Log.e(TAG, "mIsCaptureEnble is false");
					return true;
				}
				if (mStatus == SNAPSHOT_IN_PROGRESS) {
					Log.i(TAG, "ignore KEYCODE_CAMERA - mFocusState : "
					+ mFocusState + " mStatus: " + mStatus);
					return true;
				}
				if (mDataline_chk == false)
					return true;

				// Only the first event of a held key snaps; repeats are consumed.
				if (event.getRepeatCount() == 0) {
					doSnap();
				}
				return true;
			case KeyEvent.KEYCODE_FOCUS:
				if (mIsCaptureEnble == false) {
					Log.e(TAG, "mIsCaptureEnble is false");
					return true;
				}
				if (mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH
				|| mStatus == SNAPSHOT_IN_PROGRESS) {
					Log.i(TAG, "ignore KEYCODE_FOCUS - mFocusState : " + mFocusState
					+ " mStatus: " + mStatus);
					return true;
				}
				if (event.getRepeatCount() == 0) {
					doFocus(true);
				}
				return true;
			// Besides focusing, this shows the on-screen shutter as focused and pressed.
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH
				|| mStatus == SNAPSHOT_IN_PROGRESS) {
					Log.i(TAG, "ignore KEYCODE_DPAD_CENTER - mFocusState : "
					+ mFocusState + " mStatus: " + mStatus);

					return true;
				}
				if (event.getRepeatCount() == 0) {
					doFocus(true);
					if (mShutterButton.isInTouchMode()) {
						mShutterButton.requestFocusFromTouch();
					} else {
						mShutterButton.requestFocus();
					}
					mShutterButton.setPressed(true);
				}
				return true;
			// On the front camera, volume down takes a picture; on other cameras, it zooms in one
			// step, up to mZoomMax (0 when zoom is unsupported).
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (mCameraDevice == null) {
					return true;
				}
				if (cameraType == FRONT) {
					doSnap();
					return true;
				}
				if (mZoomValue < mZoomMax) {
					mParameters.setZoom(++mZoomValue);
					mCameraDevice.setParameters(mParameters);
				}
				return true;
			// Volume up zooms out one step on non-front cameras, down to 0; on the front camera it
			// does nothing.
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (mCameraDevice == null) {
					return true;
				}
				if (cameraType != FRONT && mZoomValue > 0) {
					mParameters.setZoom(--mZoomValue);
					mCameraDevice.setParameters(mParameters);
				}
				return true;
			// Consuming the menu key keeps the default menu from opening.
			case KeyEvent.KEYCODE_MENU:
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_CALL:
				handled = true;
				break;
			case KeyEvent.KEYCODE_FOCUS:
				doFocus(false);
				handled = true;
				break;
			case KeyEvent.KEYCODE_MENU:
				handled = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				handled = true;
				break;
		}
		if (!handled && super.onKeyUp(keyCode, event)) {
			return true;
		}
		return handled;
	}

	/**
	 * Message codes for mTimerHandler; they are separate from the numbers handled by mHandler.
	 */
	private static final int KEY_TIMER_EXPIRED = 1;
	private static final int KEY_TIMER_EXPIRED_CAPTUREBLOCK = 2;
	/**
	 * Ends the back-key double-press window, and the capture block started after each preview
	 * start.
	 */
	protected Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "handleMessage: mTimerHandler -msg:" + msg.what);
			switch (msg.what) {
				case KEY_TIMER_EXPIRED:
					Log.e(TAG, "handleMessage: KEY_TIMER_EXPIRED -mIsCaptureEnble:" + mIsPressedBackkey);
					mIsPressedBackkey = false;
				break;
				case KEY_TIMER_EXPIRED_CAPTUREBLOCK:
					Log.e(TAG, "handleMessage: KEY_TIMER_EXPIRED_CAPTUREBLOCK -mIsCaptureEnble:" + mIsCaptureEnble);
					mIsCaptureEnble = true;
				break;
				default:
				break;
			}
		}
	};

	private boolean mIsPressedBackkey = false;
	/**
	 * False until KEY_TIMER_EXPIRED_CAPTUREBLOCK arrives, which happens 1000 ms after the latest
	 * preview start.
	 */
	private boolean mIsCaptureEnble = false;
	private long mCurrentTime = 0;

	protected void startTimer() {
		// Closes the double-press window 2000 ms after the first back press.
		mTimerHandler.sendEmptyMessageDelayed(KEY_TIMER_EXPIRED, 2000);
	}

	/**
	 * Blocks capture for 1000 ms after each preview start; removing the pending message restarts
	 * the window, so a preview at t=0 followed by one at t=600 enables capture at t=1600.
	 */
	protected void startTimerCaptureBlock() {
		mIsCaptureEnble = false;
		mTimerHandler.removeMessages(KEY_TIMER_EXPIRED_CAPTUREBLOCK);
		mTimerHandler.sendEmptyMessageDelayed(KEY_TIMER_EXPIRED_CAPTUREBLOCK, 1000);
	}

	/**
	 * Runs the capture for every input path; both doSnap and AutoFocusCallback end in onSnap.
	 */
	private final class ImageCapture implements Capturer {
		private boolean mCapturing = false;

		public ImageCapture() {
		}

		/**
		 * While a snapshot is still running it defers to message 3, which polls again; otherwise
		 * it restarts the preview.
		 */
		public void dismissFreezeFrame() {
			Log.i(TAG, "dismissFreezeFrame");
			if (mStatus == SNAPSHOT_IN_PROGRESS) {
				mHandler.sendEmptyMessage(3);
			} else {
				restartPreview();
			}
		}

		/**
		 * Nothing happens when the device is closed, for example after onPause.
		 */
		public void initiate(boolean capOnly) {
			if (mCameraDevice != null) {
				mCapturing = true;
				capture(capOnly);
			}
		}

		private void capture(boolean capOnly) {
			// Marked as not previewing before takePicture, so doSnap and doFocus no longer take
			// their autofocus paths.
			mPreviewing = false;
			Log.i(TAG, "capture : mPreviewing set false");
			final Location loc = null;

			mParameters.set("flash-value", "1"); // set flash on in manufacturing mode
			Log
			.i(TAG,
			"capture - set flash on - manufacturing mode");
			
			int picWidth,
			picHeight;
			// With DISPLAY_RESOLUTION "800x480" the picture is 640x480; an unknown value falls
			// back to 320x240.
			if (DISPLAY_RESOLUTION.equals("400x240")) {
				picWidth = 320;
				picHeight = 240;
			} else if (DISPLAY_RESOLUTION.equals("800x480")) {
				picWidth = 640;
				picHeight = 480;
			} else if (DISPLAY_RESOLUTION.equals("640x480")) {
				picWidth = 640;
				picHeight = 480;
			} else {
				picWidth = 320;
				picHeight = 240;
			}
			Log.i(TAG, "setPictureSize - WH[" + picWidth + " " + picHeight + "]");
			mParameters.setPictureSize(picWidth, picHeight);

			mCameraDevice.setParameters(mParameters);
			// The shutter, raw and JPEG callbacks are called in that order by the device for this
			// capture.
			mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback,
			new JpegPictureCallback(loc));
		}

		public void onSnap() {
			Log.w(TAG, "onSnap()");
			if (mPausing) {
				Log.w(TAG, "onSnap() - mPausing == true, return ");
				return;
			}
			mCaptureStartTime = System.currentTimeMillis();
			// A snap during or after a snapshot takes no second picture; it only queues the
			// freeze-frame check.
			if (mStatus == SNAPSHOT_IN_PROGRESS || mStatus == SNAPSHOT_COMPLETED) {
				mKeepAndRestartPreview = true;
				mHandler.sendEmptyMessage(3);
				return;
			}
			Log.i(TAG, "mStatus = SNAPSHOT_IN_PROGRESS");
			mStatus = SNAPSHOT_IN_PROGRESS;
			mKeepAndRestartPreview = true;
			mImageCapture.initiate(true);
		}
	}

	/**
	 * Chooses the preview size from DISPLAY_RESOLUTION with the same table as capture: "800x480"
	 * gives 640x480. The front camera uses the view's measured size instead. Without a surface
	 * only the view's aspect ratio is set. Status returns to IDLE and free space is recounted.
	 */
	private void restartPreview() {
		final int previewWidth, previewHeight;
		if (DISPLAY_RESOLUTION.equals("400x240")) { 
			previewWidth = 320;                                     
			previewHeight = 240;                                
		} else if (DISPLAY_RESOLUTION.equals("800x480")) {
			previewWidth = 640;                        
			previewHeight = 480;                                  
		} else if (DISPLAY_RESOLUTION.equals("640x480")) {
			previewWidth = 640;                        
			previewHeight = 480;                                  
		} else {
			previewWidth = 320;
			previewHeight = 240;
		}

		VideoPreview vp = mSurfaceView;
		if (mSurfaceHolder != null) {
			if (cameraType == FRONT) {
				setViewFinder(vp.getMeasuredWidth(), vp.getMeasuredHeight(), true);
			} else {
				setViewFinder(previewWidth, previewHeight, true);
			}
		} else {
			vp.setAspectRatio(previewWidth, previewHeight);
		}
		mStatus = IDLE;
		calculatePicturesRemaining();
	}

	/**
	 * Applies the preview settings and starts the preview, then records the start result, posts
	 * mStartCheck and blocks capture for 1 second. It returns early when pausing, finishing,
	 * without a surface, or when the device cannot be opened. A failed setPreviewDisplay releases
	 * the device and returns before any start is reported.
	 */
	private void setViewFinder(int w, int h, boolean startPreview) {
		Log.i(TAG, "setViewFinder - w: " + w + " h: " + h + " startPreview: "
		+ startPreview);
		if (mPausing) {
			Log.i(TAG, "setViewFinder - mPausing == true, return");
			return;
		}

		// For example, surfaceChanged with 800x480 twice in a row restarts nothing the second
		// time.
		if (mPreviewing && w == mViewFinderWidth && h == mViewFinderHeight) {
			Log.i(TAG, "mPreviewing && w == mViewFinderWidth && h == mViewFinderHeight");
			Log.i(TAG, "mPreviewing(" + mPreviewing + ") mViewFinderWidth("
			+ mViewFinderWidth + ") mViewFinderHeight(" + mViewFinderHeight + ")");
			return;
		}

		if (!ensureCameraDevice()) {
			Log.i(TAG, "!ensureCameraDevice()");
			return;
		}
		if (mSurfaceHolder == null) {
			Log.i(TAG, "mSurfaceHolder == null");
			return;
		}
		if (isFinishing()) {
			Log.i(TAG, "isFinishing()");
			return;
		}
		if (mPausing) {
			Log.i(TAG, "setViewFinder - mPausing == true, return");
			return;
		}

		Log.i(TAG, "set ViewFinderWidth(" + w + "," + h + ")");
		mViewFinderWidth = w;
		mViewFinderHeight = h;

		// The original size is recorded only when none was stored yet.
		if (mOriginalViewFinderHeight == 0) {
			Log.i(TAG, "set OriginalViewFinderWidth(" + w + "," + h + ")");
			mOriginalViewFinderWidth = mViewFinderWidth;
			mOriginalViewFinderHeight = mViewFinderHeight;
		}

		if (mPreviewing) {
			Log.i(TAG, "mPreviewing == true, stopPreview()");
			stopPreview();
		}

		mParameters = mCameraDevice.getParameters();

		// The preview size is always set with the larger dimension as width.
		if (w < h) {
			Log.i(TAG, "Swapped dimensions W = " + h + " H = " + w);
			int tmp = w;
			w = h;
			h = tmp;
		}
		if (cameraType == FRONT) {
			mParameters.set("camera-id", "2");
			Log.i(TAG, "VGA setting");
		} else {
			mParameters.set("camera-id", "1");
			Log.i(TAG, "5MP setting");
		}
		// Asking for the data-line check makes the device call onChkDataLineDone later; in torch
		// mode it is not requested.
		if(mFlashEnable != 1) {
			mParameters.set("chk_dataline", "1");
		}
		mParameters.setPreviewSize(w, h);
		Log.i(TAG, "mParameters.setPreviewSize W = " + w + " H = " + h);
		if(cameraType != FRONT) {
			// The 60 Hz anti-banding value is set for the rear camera only.
			mParameters.setAntibanding("60hz");
		} 
		mParameters.set("flash-mode", "on");
		mParameters.set("native_camera", 1);
		try {
			Log.i(TAG, "mCameraDevice.setParameters(mParameters)");
			if(mFlashEnable == 1) {
				mParameters.set("flash-mode", "torch");
			}
			mCameraDevice.setParameters(mParameters);
		} catch (IllegalArgumentException ex) {
		}

		// The default-IMEI flag is 1 only when the "gsm.default.esn" property equals "TRUE", and 0
		// otherwise, including when the property is missing.
		boolean IsEsnFullMatched = SystemProperties
		.get("gsm.default.esn", "Unknown").equals(ESN_FULL_MATCH_STRING);
		mPhone = PhoneFactory.getDefaultPhone();
		mEsn = mPhone.getEsn();
		if (IsEsnFullMatched)
		mCameraDevice.setDefaultIMEI(1);
		else
		mCameraDevice.setDefaultIMEI(0);
		try {
			Log.i(TAG, "mCameraDevice.setPreviewDisplay");
			mCameraDevice.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException ex) {
			Log.i(TAG, "mCameraDevice.setPreviewDisplay exception!!!");
			mCameraDevice.release();
			mCameraDevice = null;
			return;
		}


		// The start times feed the slow-start log at the end and the watchdog's delay count.
		final long wallTimeStart = SystemClock.elapsedRealtime();
		final long threadTimeStart = Debug.threadCpuTimeNanos();
		final Object watchDogSync = new Object();
		// Logs an error while the preview has not started, backing off: warnings come at about 1,
		// 2, 4, 8, 15, 30, 60, 120, 180 seconds and then every 60 s. The loop returns once
		// mPreviewing is true or the activity pauses; the notify after startPreview wakes it early.
		new Thread(new Runnable() {
			public void run() {
				Log.i(TAG, "watchDog thread run()");
				int next_warning = 1;
				while (true) {
					try {
						synchronized (watchDogSync) {
							watchDogSync.wait(1000);
						}
					} catch (InterruptedException ex) {
					}
					if (mPreviewing || mPausing) {
						return;
					}
					// Whole seconds since setViewFinder began; from 120 s on the log reports
					// minutes instead.
					int delay = (int) (SystemClock.elapsedRealtime() - wallTimeStart) / 1000;
					if (delay >= next_warning) {
						if (delay < 120) {
							Log.e(TAG, "preview hasn't started yet in " + delay + " seconds");
						} else {
							Log.e(TAG, "preview hasn't started yet in " + (delay / 60) + " minutes");
						}
						if (next_warning < 60) {
							next_warning <<= 1;
							if (next_warning == 16)
							next_warning--;
						} else {
							next_warning += 60;
						}
					}
				}
			}
		}).start();


		try {
			Log.i(TAG, "mCameraDevice.startPreview()");
			mCameraDevice.startPreview();
			// mCameraStarted records the outcome that mStartCheck and mReceiver report.
			mCameraStarted = 1;
		} catch (Throwable ex) {
			Log.e(TAG, "exception while startPreview", ex);
			mCameraStarted = 2;
		}
		
		// Any pending start check is dropped first, so only one start report is queued per
		// preview start.
		mHandler.removeCallbacks(mStartCheck);
        mHandler.post(mStartCheck);
		startTimerCaptureBlock();

		Log.i(TAG, "setViewFinder : set mPreviewing = true");
		// This is set even when startPreview threw, so the watchdog ends at its next check.
		mPreviewing = true;

		mZooming = false;

		// Wakes the watchdog right away instead of after its next 1-second wait.
		synchronized (watchDogSync) {
			watchDogSync.notify();
		}

		final long threadTimeEnd = Debug.threadCpuTimeNanos();
		final long wallTimeEnd = SystemClock.elapsedRealtime();
		// Only starts slower than 3000 ms are logged, with the thread's CPU time converted from
		// nanoseconds to milliseconds.
		if ((wallTimeEnd - wallTimeStart) > 3000) {
			Log.w(TAG, "startPreview() to " + (wallTimeEnd - wallTimeStart) + " ms. Thread time was"
			+ ((threadTimeEnd - threadTimeStart) / 1000000) + " ms.");
		}

	}

	/**
	 * Media events refresh the storage count. CameraStop.Status reports pass or fail and always
	 * finishes, while CameraStart.Status reports without finishing. When mCameraStarted is still
	 * 0, neither sends a broadcast.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive");
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				Log.i(TAG, "onReceive - ACTION_MEDIA_MOUNTED");
				updateStorageHint(calculatePicturesRemaining());
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
			|| action.equals(Intent.ACTION_MEDIA_CHECKING)) {
				Log.i(TAG, "onReceive - ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_CHECKING");
				processActionMediaUnmounted();
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				Log.i(TAG, "onReceive - ACTION_MEDIA_SCANNER_STARTED");
				Toast.makeText(Camera.this, getResources()
				.getString(R.string.wait), 5000).show();
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				Log.i(TAG, "onReceive - ACTION_MEDIA_SCANNER_FINISHED");
				updateStorageHint(calculatePicturesRemaining());
			} else if (action.equals("com.android.samsungtest.CameraStop.Status")) {
				Log.i(TAG, "onReceive - get Stop Camera");
				if (mCameraStarted == 1) {
					Log.i(TAG, "onReceive - Preview Started - send PASS broadcast");
					sendBroadcast(new Intent("com.android.samsungtest.CameraStop.Pass").
					putExtra("TYPE", getIntent().getIntExtra("TYPE", NONE)));
					
				} else if (mCameraStarted == 2) {
					Log.i(TAG, "onReceive - Preview Started - send fail broadcast");
					sendBroadcast(new Intent("com.android.samsungtest.CameraStop.Fail").putExtra("TYPE",
					getIntent().getIntExtra("TYPE", NONE)));
				} else {
					Log.i(TAG, "onReceive - Not yet preview started, so we will not broadcast");
				}
				finish();
			} else if (action.equals("com.android.samsungtest.CameraStart.Status")) {
				Log.i(TAG, "onReceive - get Start preview status");
				if (mCameraStarted == 1) {
					Log.i(TAG, "onReceive - Preview Started - send PASS broadcast");
					sendBroadcast(new Intent("com.android.samsungtest.CameraStart.Pass").putExtra("TYPE",
					getIntent().getIntExtra("TYPE", NONE)));
				} else if (mCameraStarted == 2) {
					Log.i(TAG, "onReceive - Preview Failed - send FAIL broadcast");
					sendBroadcast(new Intent("com.android.samsungtest.CameraStart.Fail").putExtra("TYPE",
					getIntent().getIntExtra("TYPE", NONE)));
				} else {
					Log.i(TAG, "onReceive - Not yet preview started, so we will not broadcast");
				}
			}
		}
	};

	/**
	 * Storage counts only when it is mounted and a probe file can be written under DCIM.
	 */
	public static boolean hasStorage() {
		String state = Environment.getExternalStorageState();
		Log.v(TAG, "hasStorage - storage state is " + state);

		boolean ret = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			ret = checkFsWritable();
			Log.v(TAG, "storage writable is " + ret);
		}
		return ret;
	}

	private void processActionMediaUnmounted() {
		String state = Environment.getExternalStorageState();
		Log.w(TAG, "processActionMediaUnmounted - state : " + state);
		// A checking event can arrive while storage is still mounted; then the count is kept.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Log.w(TAG, "state == Environment.MEDIA_MOUNTED, return");
			return;
		}
		mPicturesRemaining = -1;
		updateStorageHint(mPicturesRemaining);
	}

	/**
	 * Creates DCIM when needed, then creates and deletes a ".probe" file; any failure, including
	 * an IOException, gives false.
	 */
	private static boolean checkFsWritable() {
		String directoryName = Environment.getExternalStorageDirectory()
		.toString()
		+ "/DCIM";
		File directory = new File(directoryName);
		if (!directory.isDirectory()) {
			if (!directory.mkdirs()) {
				return false;
			}
		}

		File f = new File(directoryName, ".probe");
		try {

			if (f.exists()) {
				f.delete();
			}
			if (!f.createNewFile()) {
				return false;
			}
			f.delete();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Gives -1 without writable storage and -2 on an exception; otherwise free bytes divided by
	 * 2,000,000. Example: 50,000 free blocks of 4096 bytes are 204,800,000 bytes, so 102 pictures.
	 */
	public int calculatePicturesRemaining() {
		try {
			if (!hasStorage()) {
				mPicturesRemaining = -1;
			} else {
				String storageDirectory = Environment
				.getExternalStorageDirectory().toString();
				StatFs stat = new StatFs(storageDirectory);
				Log.w(TAG, "stat.getAvailableBlocks - "
				+ stat.getAvailableBlocks()
				+ " stat.getBlockSize() - " + stat.getBlockSize());
				// The product is taken in float so that large cards do not overflow an int:
				// 1,000,000 blocks of 4096 bytes already exceed 2^31.
				float remaining = (((float) stat.getAvailableBlocks()) * (stat
				.getBlockSize())) / (2 * 1000 * 1000);
				mPicturesRemaining = (int) remaining;
			}
		} catch (Exception e) {
			Log.w(TAG, "calculatePicturesRemaining exception " + e);
			mPicturesRemaining = -2;
		}
		return mPicturesRemaining;
	}

	private void updateStorageHint(int remaining) {
		String noStorageText = null;


		if (noStorageText != null) {
			Toast.makeText(this, noStorageText, Toast.LENGTH_SHORT).show();
		}
	}

	private static final int IDLE = 1;

	/**
	 * Both focusing states show the start look, success and failure get their own, and any other
	 * state clears the rectangle.
	 */
	private void updateFocusIndicator() {
		if (mFocusRectangle != null) {
			if (mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH) {
				mFocusRectangle.showStart();
			} else if (mFocusState == FOCUS_SUCCESS) {
				mFocusRectangle.showSuccess();
			} else if (mFocusState == FOCUS_FAIL) {
				mFocusRectangle.showFail();
			} else {
				mFocusRectangle.clear();
			}
		}
	}

	private void dialogFocusPopup() {
		Log.v(TAG, "dialogFocusPopup");
		// A popup that is already showing is left in place; otherwise AUTOFOCUS_BAD is broadcast
		// with the caller's TYPE and the pending start report is dropped.
		if (mErrorPopup == null || (mErrorPopup != null && !mErrorPopup.isShowing())) {
			sendBroadcast(new Intent("com.android.samsungtest.AUTOFOCUS_BAD").
			putExtra("TYPE", getIntent().getIntExtra("TYPE", NONE)));
			mHandler.removeCallbacks(mStartCheck);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning_msg);
			builder.setMessage(R.string.autofocus_failed);
			builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int whichButton) {
						setResult(RESULT_CANCELED, getIntent());
						finish();
					}
				});

			builder.setCancelable(false);
			mErrorPopup = builder.create();
			mErrorPopup.show();
		}

	}

	/**
	 * Message 3 checks again every 100 ms while a snapshot is in progress and dismisses the freeze
	 * frame once it completes; any other status drops the message.
	 */
	private final class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					if (mStatus == SNAPSHOT_IN_PROGRESS) {
						mHandler.sendEmptyMessageDelayed(3, 100);
					} else if (mStatus == SNAPSHOT_COMPLETED) {
						mCaptureObject.dismissFreezeFrame();
					}
				break;
				case 4: {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				break;
			}
		}
	}

	public void initCameraSound() {
		Log.i(TAG, "initCameraSound");
		// The pool plays one stream at a time; the shutter sound loads in the background and its
		// id is kept in mSoundPoolId.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		mSoundPoolId = mSoundPool.load(this.getBaseContext(), R.raw.shutter1, 0);
	}

	/**
	 * Lets the input paths trigger a capture and end the freeze frame without depending on
	 * ImageCapture directly.
	 */
	private interface Capturer {
		void onSnap();

		void dismissFreezeFrame();
	}

	/**
	 * Broadcasts CameraStart.Pass, or CameraStart.Fail when the preview failed to start, with the
	 * caller's TYPE extra. It is posted after each preview start and removed by the error and
	 * focus popups and by onPause.
	 */
	Runnable mStartCheck = new Runnable() {
		public void run() {
			Log.i(TAG, "Camera Start");
				// Every state other than 1, including 0 when the start is not yet known, is
				// reported as Fail.
				sendBroadcast(new Intent(mCameraStarted == 1 ? "com.android.samsungtest.CameraStart.Pass"
				: "com.android.samsungtest.CameraStart.Fail")
				.putExtra("TYPE",
				getIntent().getIntExtra("TYPE", NONE)));
		}
	};
}
