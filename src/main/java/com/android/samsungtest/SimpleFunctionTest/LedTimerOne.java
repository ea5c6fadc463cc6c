/*
 * Counts down for the given time, asking MotorTest to show LED colour 1 on every tick; when done
 * it sets colour 0, cancels mBlueTimer and starts mRedTimer, passing the cycle on.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.os.CountDownTimer;

class LedTimerOne extends CountDownTimer {
    final MotorTest motorTest;

    LedTimerOne(MotorTest motor, final long millisInFuture, final long countDownInterval){
        super(millisInFuture,countDownInterval);
        motorTest= motor;
    }
    public void onTick(long millisUntilFinished) {
        motorTest.updateSvcLedColor(1);
    }

    public void onFinish() {
        System.out.println("1");
        motorTest.updateSvcLedColor(0);
        motorTest.mBlueTimer.cancel();
        motorTest.mRedTimer.start();
    }
}
