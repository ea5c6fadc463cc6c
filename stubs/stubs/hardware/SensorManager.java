/*
 * Stand-in for the vendor additions to android.hardware.SensorManager of the 2.x phone: the
 * Yamaha magnetic chip's factory test (FactoryTest_yamaha) and the sensor calibration
 * (runCalibration). There is no chip on this host: each test type answers with the status and
 * data a test or run set for it, -1 (no chip) when none was set; calibration requests are kept.
 */
package stubs.hardware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorManager {
    private static final SensorManager sDefault = new SensorManager();

    private final Map<Integer, int[]> mData = new HashMap<Integer, int[]>();
    private final Map<Integer, Integer> mStatus = new HashMap<Integer, Integer>();
    private final List<Integer> mCalibrations = new ArrayList<Integer>();

    public static SensorManager getDefault() {
        return sDefault;
    }

    /** Fills data with what was set for this type; returns its status, or -1 when none was set. */
    public synchronized int FactoryTest_yamaha(int type, int[] data) {
        Integer status = mStatus.get(type);
        if (status == null) {
            return -1;
        }
        int[] values = mData.get(type);
        System.arraycopy(values, 0, data, 0, Math.min(values.length, data.length));
        return status;
    }

    public synchronized void runCalibration(int mode) {
        mCalibrations.add(mode);
    }

    /** What the chip answers to FactoryTest_yamaha(type, ...). */
    public synchronized void setFactoryTestResult(int type, int status, int... data) {
        mStatus.put(type, status);
        mData.put(type, data.clone());
    }

    /** The calibration modes asked for so far, oldest first. */
    public synchronized List<Integer> getCalibrations() {
        return new ArrayList<Integer>(mCalibrations);
    }

    /** Forgets every result set and calibration asked for. */
    public synchronized void reset() {
        mStatus.clear();
        mData.clear();
        mCalibrations.clear();
    }
}
