/*
 * Turns changes in the button's pressed state into focus callbacks and its clicks into shutter
 * callbacks for a single listener, which may be null or set later. drawableStateChanged fires on
 * every drawable state change, so mOldPressed reduces it to real press and release edges.
 */
package com.android.samsungtest.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The shutter button of the camera screen. Pressing it reports focus true; releasing it delivers
 * the click first and focus false after it, so a rear shot is taken before the focus is reset.
 */
public class ShutterButton extends Button {
	public interface OnShutterButtonListener {
		void onShutterButtonFocus(ShutterButton b, boolean pressed);

		void onShutterButtonClick(ShutterButton b);
	}

	private OnShutterButtonListener mListener;
	private boolean mOldPressed = false;

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		mListener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		final boolean pressed = isPressed();
		// State changes that leave pressed as it was, such as focus or enabled, are dropped here.
		if (pressed == mOldPressed) {
			return;
		}
		mOldPressed = pressed;
		if (pressed) {
			if (mListener != null) {
				mListener.onShutterButtonFocus(this, true);
			}
		} else {
			// A key release unpresses before it clicks, so the release is reported from the queue.
			post(new Runnable() {
				// The listener is read when the runnable runs, so a listener removed in the
				// meantime gets no release.
				public void run() {
					if (mListener != null) {
						mListener.onShutterButtonFocus(ShutterButton.this, false);
					}
				}
			});
		}
	}

	@Override
	public boolean performClick() {
		// The normal click handling runs first and then the shutter listener. The value from super
		// is what is returned.
		boolean result = super.performClick();
		if (mListener != null) {
			mListener.onShutterButtonClick(this);
		}
		return result;
	}
}
