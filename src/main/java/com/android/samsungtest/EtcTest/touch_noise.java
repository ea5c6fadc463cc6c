/*
 * Shows a full-screen readout of touch-panel values: fifteen text values read from sysfs files
 * (one threshold, seven reference and seven delta values) and the current touch position. They are
 * drawn onto an offscreen bitmap over a white background, yellow marker cells, cyan label boxes
 * and a black grid. onCreate sizes a 10-by-16 cell layout from the display, builds the paints,
 * then installs MyView. MyView's onDraw copies the bitmap and posts a handler message 5 ms later.
 * The handler rereads the files, repaints the bitmap and invalidates, so the cycle repeats.
 */
package com.android.samsungtest.EtcTest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class touch_noise extends Activity {

	private int lcd_height,lcd_width;
	/**
	 * The screen is split into WIDTH_BASIS columns by HEIGHT_BASIS rows; col_width and col_height
	 * are the float cell sizes every drawing position is built from.
	 */
	int HEIGHT_BASIS;
	private int WIDTH_BASIS;
	private int font_size;
	float col_height;
	float col_width;
	private Canvas  mCanvas;
	private Paint   mlinePaint,mrectPaint,mbackgroundPaint,mrectPaint2;
	private String  touchValue_0 = "0,0", touchValue_1 = "0,0", touchValue_2 = "0,0";
	private String  touchValue_3 = "0,0", touchValue_4 = "0,0", touchValue_5 = "0,0";
	private String  touchValue_6 = "0,0", touchValue_7 = "0,0", touchValue_8 = "0,0";
	private String  touchValue_9 = "0,0", touchValue_10 = "0,0", touchValue_11 = "0,0";
	private String	thresholdValue = "0";
	private String  deltaValue_5 = "0,0", deltaValue_6 = "0,0", deltaValue_7 = "0,0";
	private String  deltaValue_8 = "0,0", deltaValue_9 = "0,0", deltaValue_10 = "0,0";
	private String  deltaValue_11 = "0,0";
	/**
	 * Raw file contents. Each stays null until read, and becomes null again if its file is missing
	 * or empty; String.format then shows it as "null".
	 */
	private String  threshold_refer = null, threshold_refer_0,threshold_refer_1,threshold_refer_2;
	private String  threshold_refer_3,threshold_refer_4,threshold_refer_5, threshold_refer_6 = null;
	private String  threshold_delta_0,threshold_delta_1,threshold_delta_2;
	private String  threshold_delta_3,threshold_delta_4,threshold_delta_5, threshold_delta_6 = null;
	protected static int test_num = 0;

	/**
	 * Upper bound on bytes taken from each file by a single read; longer content is cut off.
	 */
	private final int   MAX_BUFFER_SIZE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		HEIGHT_BASIS = 16;
		WIDTH_BASIS = 10;
		font_size = 20;
		lcd_height  = getWindowManager().getDefaultDisplay().getHeight();
		lcd_width = getWindowManager().getDefaultDisplay().getWidth();
		// Float division keeps cells tiling the whole screen, e.g. a 480-pixel width gives
		// col_width 48.0 and an 800-pixel height gives col_height 50.0.
		col_height = (float)lcd_height/HEIGHT_BASIS;
		col_width = (float)lcd_width/WIDTH_BASIS;
		// Must run before MyView is built, because the view's constructor already draws with these
		// paints.
		initPaint();

		setContentView(new MyView(this));
	}

	public class MyView extends View {

		/**
		 * Field initializers run inside the constructor, after onCreate has set lcd_width and
		 * lcd_height, so the bitmap matches the display size.
		 */
		private Bitmap  mBitmap = Bitmap.createBitmap(lcd_width, lcd_height, Bitmap.Config.ARGB_8888);
		private Paint   mBitmapPaint;
		int mLcd_height,mLcd_width,mCol_height,mCol_width;

		public MyView(Context c) {
			super(c);
			// mCanvas is an activity field that targets this bitmap; drawSquare paints through it.
			mCanvas = new Canvas(mBitmap);
			mBitmapPaint= new Paint();

			mLcd_height = mCanvas.getHeight();
			mLcd_width = mCanvas.getWidth();
			mCol_height = lcd_height/HEIGHT_BASIS;
			mCol_width = lcd_width/WIDTH_BASIS;
			mCanvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
			// First paint happens before any file read, so the first frame shows the layout with
			// "null" values.
			drawSquare();
		}


		 /**
		  * Refresh loop: onDraw posts message 1, this reads the files, repaints the bitmap and
		  * invalidates, which calls onDraw again. After an IOException the bitmap keeps its last
		  * values and the next pass reads the files again.
		  */
		 protected Handler       mDrawHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						try {
							updateCurrentTouchNoiseStatus();
							drawSquare();
							invalidate();
						} catch (IOException e) {
							Log.e("Error", e.toString());
							invalidate();
						}
						break;
					}
				}
			};

			/**
			 * Each onDraw call posts one message, which drives the next refresh.
			 */
			protected void startTimer() {
				mDrawHandler.sendEmptyMessageDelayed(1, 5);
			}


		/**
		 * Repaints the whole bitmap in layers: the white fill erases the previous pass, then
		 * markers and label boxes, then grid lines and text on top, so text is never hidden by a
		 * box.
		 */
		private void drawSquare() {

			int ColX = 0;
			int ColY = 0;

			//paint canvas with white
			mCanvas.drawRect(ColX, ColY, lcd_width, lcd_height, mbackgroundPaint);
			// Yellow marker cells sit at column 1 and column WIDTH_BASIS-2 on rows 1 and
			// HEIGHT_BASIS-2, plus a centre cell at column 5, row 8 (integer halves of 10 and 16).
			// With 48x50 cells this one spans x 48..96, y 50..100.
			mCanvas.drawRect(col_width, col_height, col_width*2, col_height*2, mrectPaint);
			mCanvas.drawRect(col_width*(WIDTH_BASIS-2), col_height, col_width*(WIDTH_BASIS-1), col_height*2, mrectPaint);
			mCanvas.drawRect(col_width*(WIDTH_BASIS/2), col_height*(HEIGHT_BASIS/2), col_width*(WIDTH_BASIS/2+1), col_height*(HEIGHT_BASIS/2+1), mrectPaint);

			mCanvas.drawRect(col_width, col_height*(HEIGHT_BASIS-2), col_width*2, col_height*(HEIGHT_BASIS-1), mrectPaint);
			mCanvas.drawRect(col_width*(WIDTH_BASIS-2), col_height*(HEIGHT_BASIS-2), col_width*(WIDTH_BASIS-1), col_height*(HEIGHT_BASIS-1), mrectPaint);
			mCanvas.drawRect(col_width-10, 0, col_width*3, col_height, mrectPaint2);
			// Each cyan box wraps a two-line Ref/Delta label whose baselines are
			// col_height*4-font_size and col_height*4. The box runs from one font height above the
			// first baseline to 2 pixels below the second: y from col_height*4-42 to
			// col_height*4+2 with font_size 20.
			mCanvas.drawRect(col_width-font_size-2, col_height*4-font_size*2-2, col_width*3-font_size+2, col_height*4+2, mrectPaint2);
			mCanvas.drawRect(col_width*(WIDTH_BASIS-3)-2, col_height*4-font_size*2-2, col_width*WIDTH_BASIS-font_size+2, col_height*4+2, mrectPaint2);
			mCanvas.drawRect(col_width*(WIDTH_BASIS/2)-font_size-2, col_height*(HEIGHT_BASIS/2-1)-font_size*2-2, col_width*(WIDTH_BASIS/2+2)-font_size+2, col_height*(HEIGHT_BASIS/2-1)+2, mrectPaint2);
			mCanvas.drawRect(col_width-font_size-2, col_height*(HEIGHT_BASIS-3)-font_size*2-2, col_width*3-font_size+2, col_height*(HEIGHT_BASIS-3)+2, mrectPaint2);
			mCanvas.drawRect(col_width*(WIDTH_BASIS-3)-2, col_height*(HEIGHT_BASIS-3)-font_size*2-2, col_width*WIDTH_BASIS-font_size+2, col_height*(HEIGHT_BASIS-3)+2, mrectPaint2);

			// The two key boxes and their labels appear only once set_delta5 has been read as
			// non-null.
			if(threshold_delta_5 != null) {
				mCanvas.drawRect(font_size-2, col_height*(HEIGHT_BASIS/2)-font_size-2, col_width*2+font_size+2, col_height*(HEIGHT_BASIS/2)+font_size*2+2, mrectPaint2);
				mCanvas.drawRect(col_width*(WIDTH_BASIS-2)-font_size-2, col_height*(HEIGHT_BASIS/2)-font_size-2, col_width*WIDTH_BASIS-2, col_height*(HEIGHT_BASIS/2)+font_size*2+2, mrectPaint2);
			}
			mCanvas.drawRect(col_width*(WIDTH_BASIS-3)-2, 0, col_width*WIDTH_BASIS, col_height, mrectPaint2);

			//draw grid over screen for testing purposes
			for (int i = 0; i < HEIGHT_BASIS; i++) {
				ColY = (int) (col_height * i);
				for (int j = 0; j < WIDTH_BASIS; j++) {
						ColX = (int) (col_width * j);
						mCanvas.drawLine( ColX,  ColY,  lcd_width , ColY, mlinePaint);
						mCanvas.drawLine( ColX,  ColY,  ColX, lcd_height, mlinePaint);
				}
			}

			//draw text over top so it can be seen
			touchValue_0 = String.format("%d,%d", touchX, touchY);
			mCanvas.drawText(touchValue_0, col_width - 10, col_height - 10, mlinePaint);
			thresholdValue = String.format("Threshold:%s", threshold_refer);
			touchValue_5 = String.format("Ref:%s", threshold_refer_0);
			deltaValue_5 = String.format("Delta:%s", threshold_delta_0);
			touchValue_6 = String.format("Ref:%s", threshold_refer_1);
			deltaValue_6 = String.format("Delta:%s", threshold_delta_1);
			touchValue_7 = String.format("Ref:%s", threshold_refer_2);
			deltaValue_7 = String.format("Delta:%s", threshold_delta_2);
			touchValue_8 = String.format("Ref:%s", threshold_refer_3);
			deltaValue_8 = String.format("Delta:%s", threshold_delta_3);
			touchValue_9 = String.format("Ref:%s", threshold_refer_4);
			deltaValue_9 = String.format("Delta:%s", threshold_delta_4);
			touchValue_10 = String.format("Ref:%s", threshold_refer_5);
			deltaValue_10 = String.format("Delta:%s", threshold_delta_5);
			touchValue_11 = String.format("Ref:%s", threshold_refer_6);
			deltaValue_11 = String.format("Delta:%s", threshold_delta_6);
			// The threshold label is drawn at column WIDTH_BASIS-4 in the top row, inside the cyan
			// box drawn above.
			mCanvas.drawText(thresholdValue, col_width*(WIDTH_BASIS-4), col_height - font_size, mlinePaint);
			mCanvas.drawText(touchValue_5, col_width - font_size, col_height*4-font_size, mlinePaint);
			mCanvas.drawText(deltaValue_5, col_width - font_size,  col_height*4, mlinePaint);
			mCanvas.drawText(touchValue_6, col_width*(WIDTH_BASIS-3), col_height*4-font_size, mlinePaint);
			mCanvas.drawText(deltaValue_6, col_width*(WIDTH_BASIS-3), col_height*4, mlinePaint);
			mCanvas.drawText(touchValue_7, col_width*(WIDTH_BASIS/2)-font_size,  col_height*(HEIGHT_BASIS/2-1)-font_size, mlinePaint);
			mCanvas.drawText(deltaValue_7, col_width*(WIDTH_BASIS/2)-font_size,  col_height*(HEIGHT_BASIS/2-1), mlinePaint);
			mCanvas.drawText(touchValue_8, col_width - font_size,  col_height*(HEIGHT_BASIS-3) - font_size, mlinePaint);
			mCanvas.drawText(deltaValue_8, col_width-font_size,  col_height*(HEIGHT_BASIS-3), mlinePaint);
			mCanvas.drawText(touchValue_9, col_width*(WIDTH_BASIS-3),  col_height*(HEIGHT_BASIS-3) - font_size, mlinePaint);
			mCanvas.drawText(deltaValue_9, col_width*(WIDTH_BASIS-3),  col_height*(HEIGHT_BASIS-3), mlinePaint);
			// Menu and Back key labels sit on row HEIGHT_BASIS/2 at the left and right edges, each
			// above its Ref and Delta line.
			if(threshold_delta_5 != null) {
				mCanvas.drawText("Menu Key", font_size, col_height*(HEIGHT_BASIS/2), mlinePaint);
				mCanvas.drawText(touchValue_10, font_size, col_height*(HEIGHT_BASIS/2)+font_size, mlinePaint);
				mCanvas.drawText(deltaValue_10, font_size, col_height*(HEIGHT_BASIS/2)+font_size*2, mlinePaint);
				mCanvas.drawText("Back Key", col_width*(WIDTH_BASIS-3), col_height*(HEIGHT_BASIS/2), mlinePaint);
				mCanvas.drawText(touchValue_11, col_width*(WIDTH_BASIS-3), col_height*(HEIGHT_BASIS/2)+font_size, mlinePaint);
				mCanvas.drawText(deltaValue_11, col_width*(WIDTH_BASIS-3), col_height*(HEIGHT_BASIS/2)+font_size*2, mlinePaint);
			}
		}


		 @Override protected void onDraw(Canvas canvas) {
				// Only copies the prepared bitmap; all content is drawn into the bitmap by
				// drawSquare.
				canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
				startTimer();
			}
			}

	// touch position
	private int        touchX = 0;
	/**
	 * Written by onTouchEvent and read by drawSquare. Both run on the main thread, because the
	 * handler is created there.
	 */
	private int        touchY = 0;
	private String	   currentX= "0";
	private String	   currentY= "0";

	public boolean onTouchEvent(MotionEvent event) {

		// ACTION_UP resets the displayed position to 0,0. Every other action records the
		// coordinates, truncated to whole pixels.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchX = 0;
			touchY = 0;
		} else {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Never calls super.onKeyDown, so the activity's default key handling is skipped; every
		// key except Back is reported as handled.
		return keyCode != KeyEvent.KEYCODE_BACK;
	}

	/**
	 * Reads all fifteen files in order. A missing file only sets that value to null, but any other
	 * IOException stops the sequence, and later fields keep their previous values.
	 */
	private void updateCurrentTouchNoiseStatus() throws IOException {
		threshold_refer = getValueFromFile("/sys/class/sec/qt602240_noise_test/set_threshould");
		threshold_refer_0 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_refer0");
		threshold_refer_1 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_refer1");
		threshold_refer_2 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_refer2");
		threshold_refer_3 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_refer3");
		threshold_refer_4 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_refer4");
		threshold_refer_5 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_refer5");
		threshold_refer_6 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_refer6");
		threshold_delta_0 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_delta0");
		threshold_delta_1 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_delta1");
		threshold_delta_2 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_delta2");
		threshold_delta_3 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_delta3");
		threshold_delta_4 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_delta4");
		threshold_delta_5 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_delta5");
		threshold_delta_6 = getValueFromFile("sys/class/sec/qt602240_noise_test/set_delta6");

	}

	/**
	 * Reads once into a buffer and drops the last byte read, so a file holding "35\n" gives len 3
	 * and returns "35". It returns null when the file cannot be opened or read() returns -1.
	 */
	private String getValueFromFile(String filename) throws IOException {

		byte[]  strbuf = new byte[MAX_BUFFER_SIZE];
		InputStream in;

		String ret = null;
		int len;
		for (int i = 0; i < MAX_BUFFER_SIZE; i++) {
			strbuf[i] = 0;
		}

		try {
			in = new FileInputStream(new File(filename));
			try {
				len = in.read(strbuf);
			} finally {
				// Closing in finally releases the stream even when read throws.
				in.close();
			}

			// drop the trailing newline; read() returns -1 on an empty file
			if (len > 0)
				ret = new String(strbuf, 0, len - 1);
		}

		catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("Error", "IOException : " + e);
		}

		return ret;
	}

	//////////////////////////init paint///////////////////
	private void initPaint() {

		// Anti-aliasing is off on all four paints. Black is used for grid lines and text at
		// font_size, yellow for marker cells, white for the background and cyan for label boxes.
		mlinePaint = new Paint();
		mlinePaint.setAntiAlias(false);
		mlinePaint.setColor(0xFF000000);
		mlinePaint.setTextSize(font_size);

		mrectPaint = new Paint();
		mrectPaint.setAntiAlias(false);
		mrectPaint.setColor(0xFFFFFF00);

		mbackgroundPaint = new Paint();
		mbackgroundPaint.setAntiAlias(false);
		mbackgroundPaint.setColor(0xFFFFFFFF);

		mrectPaint2 = new Paint();
		mrectPaint2.setAntiAlias(false);
		mrectPaint2.setColor(0xFF00FFFF);

	}
}
