/*
 * Sizes itself to the largest box with the set ratio that fits the offered sizes. Until a positive
 * ratio is set, it measures like a plain SurfaceView.
 */
package com.android.samsungtest.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The camera preview surface; it keeps the aspect ratio it was given when measured. */
public class VideoPreview extends SurfaceView {
	private float mAspectRatio = 0;

	public VideoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(int width, int height) {
		// Float division keeps fractions, so 800 by 400 gives 2.0. requestLayout makes the new
		// ratio take effect on the next measure.
		mAspectRatio = (float) width / height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAspectRatio <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The side that is too long for the ratio is shortened.
		if (width > height * mAspectRatio) {
			width = (int) (height * mAspectRatio);
		} else {
			height = (int) (width / mAspectRatio);
		}
		setMeasuredDimension(width, height);
	}
}
