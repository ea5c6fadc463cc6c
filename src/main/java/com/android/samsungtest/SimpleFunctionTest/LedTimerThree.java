/*
 * Counts down for the given time, asking MotorTest to show LED colour 3 on every tick; when done
 * it sets colour 0, cancels mGreenTimer and starts mBlueTimer, passing the cycle on.
 */
package com.android.samsungtest.SimpleFunctionTest;

import android.os.CountDownTimer;

class LedTimerThree extends CountDownTimer {
    final MotorTest motorTest;

    LedTimerThree(MotorTest motor,final long millisInFuture, final long countDownInterval){
        super(millisInFuture,countDownInterval);
        motorTest = motor;
    }
    public void onTick(long millisUntilFinished) {
        motorTest.updateSvcLedColor(3);
    }

    public void onFinish() {
        System.out.println("3");
        motorTest.updateSvcLedColor(0);
        motorTest.mGreenTimer.cancel();
        motorTest.mBlueTimer.start();
    }
}
