/*
 * Tracks a 5 by 8 grid of screen cells in the activity's fields, which the inner GridView both
 * draws and updates from touches. Each touch point maps to one cell. A new cell is marked, counted
 * off and redrawn, and the last one sets the result and finishes. The grid resets only when the
 * activity is created again, so progress survives pauses.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A full-screen grid; a touched cell turns green. When every cell was touched it finishes with
 * 203 if started with the TSP_TEST_START extra (FactoryTestApp), else 34 (FunctionTest). BACK
 * twice 300..1500 ms apart leaves with 0.
 */
public class TouchTest extends Activity {
	private final String LOG_TAG = "TouchTest";
	private static final int COLS = 5;
	private static final int ROWS = 8;

	PowerManager.WakeLock wl;
	/**
	 * Cells are stored row by row, at index row * COLS + col. mUntouched counts the false entries
	 * and must fall in step with them.
	 */
	private boolean[] mTouched = new boolean[COLS * ROWS];
	private int mUntouched = COLS * ROWS;

	private int mPrevKey;
	private long mPrevTime;
	private int mCurrKey;
	private long mCurrTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal has to happen before setContentView, and the full-screen flag lets the
		// grid cover the whole display.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(new GridView(this));

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		wl.acquire();
		Log.e(LOG_TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		wl.release();
		Log.e(LOG_TAG, "onPause");
	}

	private class GridView extends View {
		private final Paint mCellPaint = new Paint();
		private final Paint mLinePaint = new Paint();

		GridView(Context context) {
			super(context);
			setBackgroundColor(Color.BLACK);
			mCellPaint.setColor(Color.GREEN);
			mLinePaint.setColor(Color.WHITE);
			mLinePaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Float division spreads leftover pixels across the cells, so the grid always spans
			// the whole view.
			float w = (float) getWidth() / COLS;
			float h = (float) getHeight() / ROWS;
			for (int i = 0; i < COLS * ROWS; i++) {
				// Cell 7 is column 7 % 5 = 2 and row 7 / 5 = 1, so its corner is at x = 2w, y = h.
				float x = i % COLS * w;
				float y = i / COLS * h;
				if (mTouched[i]) {
					canvas.drawRect(x, y, x + w, y + h, mCellPaint);
				}
				// The outline is drawn after the fill, so every touched cell keeps its white
				// border.
				canvas.drawRect(x, y, x + w, y + h, mLinePaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// On a 480 by 800 view, a touch at (300, 450) gives col 1500/480 = 3 and row 3600/800
			// = 4, which is cell 23. Every event action is handled, including moves, so dragging
			// marks each cell that a reported point lands in.
			int col = (int) (event.getX() * COLS / getWidth());
			int row = (int) (event.getY() * ROWS / getHeight());
			// Points past the right or bottom edge give col 5 or row 8 and are ignored. The cast
			// truncates small negative values to 0, so a point just left of or above the view
			// counts for the first column or row. A cell that was already touched is not counted
			// twice.
			if (col >= 0 && col < COLS && row >= 0 && row < ROWS && !mTouched[row * COLS + col]) {
				mTouched[row * COLS + col] = true;
				mUntouched--;
				invalidate();
				if (mUntouched == 0) {
					Log.i(LOG_TAG, "Pass");
					// Only the presence of the extra is checked; its value is ignored.
					setResult(getIntent().hasExtra("TSP_TEST_START") ? 203 : 34);
					finish();
				}
			}
			return true;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mCurrKey = keyCode;
		mCurrTime = event.getEventTime();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& BackKeyCheck() && event.getRepeatCount() <= 0 && !event.isLongPress()) {
			setResult(0);
			finish();
		}
		return true;
	}

	public boolean BackKeyCheck() {
		if (mPrevKey == KeyEvent.KEYCODE_BACK && mPrevTime != 0
				&& (mCurrTime - mPrevTime) > 300 && (mCurrTime - mPrevTime) < 1500) {
			return true;
		}
		mPrevKey = mCurrKey;
		mPrevTime = mCurrTime;
		return false;
	}
}
