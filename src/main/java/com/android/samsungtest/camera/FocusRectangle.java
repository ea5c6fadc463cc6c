/*
 * The show methods share one paint, so the last call decides the colour, and each one triggers a
 * redraw. clear only hides the frame and leaves the colour for the next show. The size is taken
 * from the view's current width and height at each draw, so it follows layout changes.
 */
package com.android.samsungtest.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus frame in the middle of the preview: a rectangle outline, white while focusing, green
 * when focused, red when focus failed, and nothing after clear.
 */
public class FocusRectangle extends View {
	private final Paint mPaint = new Paint();
	private boolean mShown = false;

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke style draws only the outline, 4 pixels wide.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
	}

	public void showStart() {
		show(Color.WHITE);
	}

	public void showSuccess() {
		show(Color.GREEN);
	}

	public void showFail() {
		show(Color.RED);
	}

	public void clear() {
		mShown = false;
		invalidate();
	}

	private void show(int color) {
		mPaint.setColor(color);
		mShown = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mShown) {
			return;
		}
		// A third of the shorter side, centred.
		int half = Math.min(getWidth(), getHeight()) / 6;
		int x = getWidth() / 2;
		int y = getHeight() / 2;
		// For a 300 by 600 view, half is 50, which draws a 100-pixel square centred at (150, 300).
		canvas.drawRect(x - half, y - half, x + half, y + half, mPaint);
	}
}
