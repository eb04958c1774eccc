/*
 * Runs one countdown at a time for the sleep timer, driven by start intents carrying a millisecond
 * extra. A positive value replaces any running countdown, zero cancels it, and destroying the
 * service cancels it too. stopTimer ends the sleep period: it asks the music service to stop,
 * tells the timer screen to reset, then stops this service.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.R;

import d.b.b.b.c.n.n;

public class CountDownTimerService extends Service {

    public CountDownTimer countDownTimer = null;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            long millisInFuture = intent.getLongExtra("milliseconds", 0);

            // Negative values match neither branch and leave any running countdown untouched.
            if (millisInFuture > 0) {

                // Cancelling first keeps only one countdown alive when a new duration arrives.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // Ticks every 1000 ms.
                countDownTimer = new SleepCountDownTimer(this, millisInFuture, 1000);

                countDownTimer.start();

            } else if (millisInFuture == 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        }

        // If the system kills the service it is not restarted, so a countdown never resumes on its
        // own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    // Stops the music if it is playing, resets the timer display and stops this service
    public static void stopTimer(CountDownTimerService service) {

        // The stop-music broadcast and toast are sent only when n.isServiceRunning reports
        // ForegroundMusicService.
        if (n.isServiceRunning(ForegroundMusicService.class, service)) {
            Intent intent = new Intent("BROADCAST_BETWEEN_COUNT_DOWN_TIMER_SERVICE_AND_FOREGROUND_MUSIC_SERVICE");
            intent.putExtra("BROADCAST_BETWEEN_COUNT_DOWN_TIMER_SERVICE_AND_FOREGROUND_MUSIC_SERVICE_STOP_MUSIC", true);
            LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);

            Toast.makeText(service, service.getString(R.string.radio_stopped_by_sleep_timer), Toast.LENGTH_LONG).show();
        }

        // Zero milliseconds makes the activity's receiver show 00:00:00 and relabel its button
        // Set.
        Intent intent = new Intent("BROADCAST_BETWEEN_SLEEP_TIMER_ACTIVITY_AND_COUNT_DOWN_TIMER_SERVICE");
        intent.putExtra("BROADCAST_BETWEEN_SLEEP_TIMER_ACTIVITY_AND_COUNT_DOWN_TIMER_SERVICE_MILLISECONDS", 0);
        LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
        // stopSelf leads to onDestroy, which cancels the countdown.
        service.stopSelf();
    }
}
