/*
 * Counts down a sleep period, broadcasting the time left on each tick and leaving the end to
 * CountDownTimerService.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service;

import android.content.Intent;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts each tick's remaining milliseconds to SleepTimerActivity and stops the timer at zero.
 */
public class SleepCountDownTimer extends CountDownTimer {

    public CountDownTimerService service;

    public SleepCountDownTimer(CountDownTimerService service, long millisInFuture, long countDownInterval) {
        // Both values are in milliseconds: the total length and the gap between ticks.
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Intent intent = new Intent("BROADCAST_BETWEEN_SLEEP_TIMER_ACTIVITY_AND_COUNT_DOWN_TIMER_SERVICE");
        intent.putExtra("BROADCAST_BETWEEN_SLEEP_TIMER_ACTIVITY_AND_COUNT_DOWN_TIMER_SERVICE_MILLISECONDS", millisUntilFinished);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get the
        // milliseconds left.
        LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onFinish() {
        // Stopping goes through the service's static stopTimer with the owning service.
        CountDownTimerService.stopTimer(service);
    }
}
