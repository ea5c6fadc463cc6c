/*
 * Runs five magnetic sensor factory steps once at creation through the factory test call on the
 * default SensorManager. For each step it stores a 1 or 0 result in testResult, plus the step's
 * return code or data words in one of the test1..test5 arrays. A five-row ListView adapter then
 * shows each step's name, values and PASS or FAIL, and binding the last row also sets the overall
 * PASS or FAIL banner. Every key down is swallowed, and the activity ends only when Back is
 * pressed twice in quick succession. It reports result code 207 only if every step passed.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import stubs.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.samsungtest.FactoryTest.R;

public class MagneticSensorTest extends Activity {

    private static final String LOG_TAG = "MagneticSensorTest";
    /**
     * Returned to the caller only when every step passed; onKeyDown sets it just before finishing.
     */
    private static final int RESULT_MAGNETIC_SENSOR_PASS = 207;

    /**
     * One flag per step, 1 for pass and 0 for fail, indexed the same as the list rows.
     */
    private int[] testResult = {0, 0, 0, 0, 0};

    /**
     * Values shown per row: test1 and test5 hold the step's return code, test2 the ST and TMPS
     * words, test3 the X, Y and Z words, test4 the DIR and TMPS words.
     */
    private int[] test1 = {0};
    private int[] test2 = {0, 0};
    private int[] test3 = {0, 0, 0};
    private int[] test4 = {0, 0, 0};
    private int[] test5 = {0};

    private Context mContext;

    private TextView mMagnetic_sensor_result;
    private ListView mMagneticSensorListView;

    /**
     * Previous and current Back press with their event times in ms, which BackKeyCheck compares to
     * spot a quick double press.
     */
    private int mPrevKey = 0;
    private int mCurrKey = 0;
    private long mPrevTime = 0;
    private long mCurrTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magnectic_sensor);

        mContext = this;

        // init runs every hardware step synchronously before the adapter is attached, so the rows
        // always see the final results.
        init();

        mMagnetic_sensor_result = (TextView) findViewById(R.id.magnetic_sensor_result);
        mMagneticSensorListView = (ListView) findViewById(R.id.magnetic_sensor_listview);
        MagneticSensorTestAdapter mMSTA = new MagneticSensorTestAdapter();
        mMagneticSensorListView.setAdapter(mMSTA);
    }

    // true when BACK was pressed twice within 100..500 ms
    public boolean BackKeyCheck() {
        // Only Back presses call this, so mPrevKey is 0 before the first one and KEYCODE_BACK
        // after it; each rejecting branch moves the current press into the previous slot so the
        // next press is timed from it.
        if (mPrevKey != KeyEvent.KEYCODE_BACK) {
            mPrevKey = mCurrKey;
            mPrevTime = mCurrTime;
            return false;
        }
        // A previous time of 0 means no earlier Back press has been recorded.
        if (mPrevTime == 0) {
            mPrevKey = mCurrKey;
            mPrevTime = mCurrTime;
            return false;
        }
        // The gap must be strictly between 100 and 500 ms: Back at 1000 then 1300 ms gives 300 and
        // passes, while 1000 then 1050 gives 50, is rejected, and 1050 becomes the new reference.
        if (mCurrTime - mPrevTime <= 100) {
            mPrevKey = mCurrKey;
            mPrevTime = mCurrTime;
            return false;
        }
        if (mCurrTime - mPrevTime >= 500) {
            mPrevKey = mCurrKey;
            mPrevTime = mCurrTime;
            return false;
        }

        // On success the previous press is left in place.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Recorded before BackKeyCheck, which reads them as the current press.
        mCurrKey = keyCode;
        mCurrTime = event.getEventTime();
        boolean mPass = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BackKeyCheck()) {
                // Ignores auto-repeat and long-press events, so holding Back down does not end the
                // test.
                if (event.getRepeatCount() <= 0 && !event.isLongPress()) {
                    // Logs every step and clears mPass on any failed one, without stopping early.
                    for (int i = 0; i < testResult.length; i++) {
                        if (testResult[i] == 0) {
                            Log.d("MagneticSensorTest", "MagneticSensorTest[[" + i + "]] FAIL");
                            mPass = false;
                        } else {
                            Log.d("MagneticSensorTest", "MagneticSensorTest[[" + i + "]] PASS");
                        }
                    }
                    // Without a pass the result stays at the activity default, RESULT_CANCELED.
                    if (mPass) setResult(RESULT_MAGNETIC_SENSOR_PASS);

                    finish();
                }
            }
        }
        // Every key down is consumed, including a lone Back, so the framework's default key
        // handling never runs.
        return true;
    }
    private void init() {
        SensorManager mSensorManager = SensorManager.getDefault();

        // One three-word buffer is reused by every step; a step's words are copied out only when
        // its call returns zero or more.
        int[] data = new int[3];
        int ret = 0;

        // step1
        ret = mSensorManager.FactoryTest_yamaha(1, data);
        // A negative return marks the step failed; step 1 keeps the return code itself for display
        // in both branches.
        if (ret < 0) {
            Log.d("MagneticSensorTest", "MagneticSensorTest 1 FAIL");
            test1[0] = ret;
            testResult[0] = 0;
        } else {
            Log.d("MagneticSensorTest", "MagneticSensorTest 1 PASS");
            test1[0] = ret;
            testResult[0] = 1;
        }


        // step2 - ST, TMPS
        ret = mSensorManager.FactoryTest_yamaha(2, data);
        // On failure test2 is left untouched, so the row shows its initial zeros.
        if ( ret < 0) {
            Log.d("MagneticSensorTest", "MagneticSensorTest 2 FAIL");
            testResult[1] = 0;
        } else {
            Log.d("MagneticSensorTest", "MagneticSensorTest 2 PASS");
            testResult[1] = 1;
            test2[0] = data[0];
            test2[1] = data[1];
        }


        // step2 - DAC Set
        ret = mSensorManager.FactoryTest_yamaha(3, data);
        if ( ret < 0) {
            Log.d("MagneticSensorTest", "MagneticSensorTest 3 FAIL");
            testResult[2] = 0;
        } else {
            Log.d("MagneticSensorTest", "MagneticSensorTest 3 PASS");
            testResult[2] = 1;
            test3[0] = data[0];
            test3[1] = data[1];
            test3[2] = data[2];
        }

        // step2 - ADC Set
        ret = mSensorManager.FactoryTest_yamaha(4, data);
        if ( ret < 0) {
            Log.d("MagneticSensorTest", "MagneticSensorTest 4 FAIL" + ret);
            testResult[3] = 0;
        } else {
            Log.d("MagneticSensorTest", "MagneticSensorTest 4 PASS" + ret);
            testResult[3] = 1;
            test4[0] = data[0];
            test4[1] = data[1];
        }

        // step2 - Self Test
        ret = mSensorManager.FactoryTest_yamaha(5, data);
        // Like step 1, the return code is stored whether or not it is negative.
        if ( ret < 0) {
            Log.d("MagneticSensorTest", "MagneticSensorTest 1 FAIL");
            test5[0] = ret;
            testResult[4] = 0;
        } else {
            Log.d("MagneticSensorTest", "MagneticSensorTest 1 PASS");
            test5[0] = ret;
            testResult[4] = 1;
        }
    }

    /**
     * Caches a row's text views in the row's tag so recycled rows skip findViewById; testresult is
     * the PASS or FAIL cell and testresult1..3 are the value cells.
     */
    static class ViewHolder {
        TextView testName, testresult, testresult1, testresult2, testresult3;
    }

    /**
     * Fixed five-row adapter over testResult and test1..test5, where the row position equals the
     * step index.
     */
    private class MagneticSensorTestAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MagneticSensorTestAdapter() {
            mInflater = LayoutInflater.from(MagneticSensorTest.this);
        }

        /**
         * Five rows, one per step, matching the length of testResult.
         */
        public int getCount() {
            return 5;
        }

        /**
         * There are no backing objects, so the position itself serves as the item.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, else inflates the row layout and stores a new
         * ViewHolder in its tag, then fills the row for its position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.magnetic_sensor_item, null);

                mViewHolder = new ViewHolder();
                mViewHolder.testName = (TextView) convertView
                        .findViewById(R.id.magnetic_test_name1);
                mViewHolder.testresult1 = (TextView) convertView
                        .findViewById(R.id.magnetic_test_result1);
                mViewHolder.testresult2 = (TextView) convertView
                        .findViewById(R.id.magnetic_test_result2);
                mViewHolder.testresult3 = (TextView) convertView
                        .findViewById(R.id.magnetic_test_result3);
                mViewHolder.testresult = (TextView) convertView
                        .findViewById(R.id.magnetic_test_result);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Because rows are recycled, each branch sets the visibility of every value cell;
            // otherwise a reused row could keep stale cells visible. Rows 0 and 4 show one value,
            // rows 1 and 3 show two, and row 2 shows three.
            if (position == 0) {
                Log.e(LOG_TAG, "Step1 Test");
                mViewHolder.testName.setText("Step1 Test");
                mViewHolder.testresult1.setVisibility(View.VISIBLE);
                // Both branches show the same value and differ only in the PASS or FAIL label.
                if (testResult[position] == 0) {
                    mViewHolder.testresult1.setText("" + test1[0]);
                    mViewHolder.testresult.setText("FAIL");
                } else {
                    mViewHolder.testresult1.setText("" + test1[0]);
                    mViewHolder.testresult.setText("PASS");
                }
                mViewHolder.testresult2.setVisibility(View.GONE);
                mViewHolder.testresult3.setVisibility(View.GONE);
            } else if (position == 1) {
                Log.e(LOG_TAG, "Step2 Test - ST, TMPS");
                mViewHolder.testName.setText("Step2 Test\nST, TMPS");
                mViewHolder.testresult1.setVisibility(View.VISIBLE);
                if (testResult[position] == 0) {
                    mViewHolder.testresult2.setVisibility(View.VISIBLE);
                    mViewHolder.testresult3.setVisibility(View.GONE);
                    mViewHolder.testresult1.setText("ST : " + test2[0]);
                    mViewHolder.testresult2.setText("TMPS : " + test2[1]);
                    mViewHolder.testresult.setText("FAIL");
                } else {
                    mViewHolder.testresult2.setVisibility(View.VISIBLE);
                    mViewHolder.testresult3.setVisibility(View.GONE);
                    mViewHolder.testresult1.setText("ST : " + test2[0]);
                    mViewHolder.testresult2.setText("TMPS : " + test2[1]);
                    mViewHolder.testresult.setText("PASS");
                }
            } else if (position == 2) {
                Log.e(LOG_TAG, "Step2 Test - DAC Set");
                mViewHolder.testName.setText("Step2 Test\nDAC Set");
                mViewHolder.testresult1.setVisibility(View.VISIBLE);
                if (testResult[position] == 0) {
                    mViewHolder.testresult2.setVisibility(View.VISIBLE);
                    mViewHolder.testresult3.setVisibility(View.VISIBLE);
                    mViewHolder.testresult1.setText("X : " + test3[0]);
                    mViewHolder.testresult2.setText("Y : " + test3[1]);
                    mViewHolder.testresult3.setText("Z : " + test3[2]);
                    mViewHolder.testresult.setText("FAIL");
                } else {
                    mViewHolder.testresult2.setVisibility(View.VISIBLE);
                    mViewHolder.testresult3.setVisibility(View.VISIBLE);
                    mViewHolder.testresult1.setText("X : " + test3[0]);
                    mViewHolder.testresult2.setText("Y : " + test3[1]);
                    mViewHolder.testresult3.setText("Z : " + test3[2]);
                    mViewHolder.testresult.setText("PASS");
                }
            } else if (position == 3) {
                Log.e(LOG_TAG, "Step2 Test - DAC Set");
                mViewHolder.testName.setText("Step2 Test\nADC Set");
                mViewHolder.testresult1.setVisibility(View.VISIBLE);
                if (testResult[position] == 0) {
                    mViewHolder.testresult2.setVisibility(View.VISIBLE);
                    mViewHolder.testresult3.setVisibility(View.GONE);
                    mViewHolder.testresult1.setText("DIR : " + test4[0]);
                    mViewHolder.testresult2.setText("TMPS : " + test4[1]);
                    mViewHolder.testresult.setText("FAIL");
                } else {
                    mViewHolder.testresult2.setVisibility(View.VISIBLE);
                    mViewHolder.testresult3.setVisibility(View.GONE);
                    mViewHolder.testresult1.setText("DIR : " + test4[0]);
                    mViewHolder.testresult2.setText("TMPS : " + test4[1]);
                    mViewHolder.testresult.setText("PASS");
                }
            } else if (position == 4) {
                Log.e(LOG_TAG, "Step2 Test - Self Test");
                mViewHolder.testName.setText("Step2 Test\nSelf Test");
                mViewHolder.testresult1.setVisibility(View.VISIBLE);
                if (testResult[position] == 0) {
                    mViewHolder.testresult1.setText("" + test5[0]);
                    mViewHolder.testresult.setText("FAIL");
                } else {
                    mViewHolder.testresult1.setText("" + test5[0]);
                    mViewHolder.testresult.setText("PASS");
                }
                mViewHolder.testresult2.setVisibility(View.GONE);
                mViewHolder.testresult3.setVisibility(View.GONE);

                // The overall banner is set only when row 4 is bound, so it stays unset until the
                // ListView draws the last row and is refreshed each time that row is bound again.
                printResult();
            }

            return convertView;
        }
    }

    /**
     * Colours the banner green with PASS or red with FAIL, based on checkResult.
     */
    private void printResult() {
        if (checkResult()) {
            Log.d("MagneticSensorTest", "checkResult Pass");
            mMagnetic_sensor_result.setTextColor(Color.GREEN);
            mMagnetic_sensor_result.setText("PASS");
        } else {
            Log.d("MagneticSensorTest", "checkResult Fail");
            mMagnetic_sensor_result.setTextColor(Color.RED);
            mMagnetic_sensor_result.setText("FAIL");

        }
    }

    /**
     * Stops at the first failed step; for example, testResult {1,1,0,1,1} returns false at index
     * 2.
     */
    private boolean checkResult() {
        boolean pass = true;

        for (int i = 0; i < 5; i++) {
            if (testResult[i] == 0) {
                pass = false;
                break;
            }
        }
        return pass;
    }
}
