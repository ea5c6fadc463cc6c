/*
 * Counts down for the given time, asking MotorTest to show LED colour 2 on every tick; when done
 * it sets colour 0, cancels mRedTimer and starts mGreenTimer, passing the cycle on.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.os.CountDownTimer;

class LedTimerTwo extends CountDownTimer {
    final MotorTest motorTest;

    LedTimerTwo(MotorTest motor, final long millisInFuture, final long countDownInterval){
        super(millisInFuture,countDownInterval);
        motorTest = motor;
    }
    public void onTick(long millisUntilFinished) {
        motorTest.updateSvcLedColor(2);
    }

    public void onFinish() {
        System.out.println("2");
        motorTest.updateSvcLedColor(0);
        motorTest.mRedTimer.cancel();
        motorTest.mGreenTimer.start();
    }
}
