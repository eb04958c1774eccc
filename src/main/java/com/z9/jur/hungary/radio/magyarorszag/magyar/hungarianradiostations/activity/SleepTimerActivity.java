/*
 * Lets the user pick hours and minutes for a sleep timer, starts or stops CountDownTimerService
 * with that duration, and shows the countdown it broadcasts back. One button toggles between
 * setting and cancelling. Its label is chosen in onCreate from n.isServiceRunning, then kept in
 * step by onClick and by the receiver. The receiver is registered in onCreate and removed in
 * onDestroy, so updates arrive only while this activity exists.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.R;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service.CountDownTimerService;

import d.b.b.b.c.n.n;

import java.util.concurrent.TimeUnit;

public class SleepTimerActivity extends AppCompatActivity implements View.OnClickListener {


    public NumberPicker hoursPicker;
    public NumberPicker minutesPicker;
    public TextView remainingTimeText;
    public Button setOrCancelButton;
    public Intent serviceIntent;

    /**
     * Turns each broadcast millisecond count into hh:mm:ss by taking whole hours, then the
     * leftover minutes and seconds; 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720
     * = 5 seconds, shown as 01:02:05.
     */
    public BroadcastReceiver timerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long remainingTime = intent.getLongExtra("BROADCAST_BETWEEN_SLEEP_TIMER_ACTIVITY_AND_COUNT_DOWN_TIMER_SERVICE_MILLISECONDS", 0);
            String countDownTime =
                    String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(remainingTime),
                            TimeUnit.MILLISECONDS.toMinutes(remainingTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTime)),
                            TimeUnit.MILLISECONDS.toSeconds(remainingTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime)));
            if (remainingTimeText != null) {
                remainingTimeText.setText(countDownTime);
            }

            if (setOrCancelButton != null) {
                // A count of zero or less, including a missing extra, means the timer is over, so
                // the label returns to Set; positive counts leave it alone.
                if (remainingTime <= 0) {
                    setOrCancelButton.setText(R.string.set);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleep_timer);

        hoursPicker                 =   findViewById(R.id.activity_sleep_timer_np_timer_hours);
        minutesPicker               =   findViewById(R.id.activity_sleep_timer_np_timer_minutes_np);
        remainingTimeText           =   findViewById(R.id.activity_sleep_timer_tv_remaining_time_text);
        setOrCancelButton           =   findViewById(R.id.activity_sleep_timer_btn_set_or_cancel_timer);

        // Minimums stay at the default zero, so the longest timer is 24 h 59 min.
        hoursPicker.setMaxValue(24);
        minutesPicker.setMaxValue(59);

        serviceIntent =  new Intent(getApplicationContext(), CountDownTimerService.class);

        setOrCancelButton.setOnClickListener(this);

        if (n.isServiceRunning(CountDownTimerService.class,this)){
            setOrCancelButton.setText(R.string.cancel);
        }else{
            setOrCancelButton.setText(R.string.set);
        }

        hoursPicker.setFormatter(new HoursFormatter(this));
        minutesPicker.setFormatter(new MinutesFormatter(this));

        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter("BROADCAST_BETWEEN_SLEEP_TIMER_ACTIVITY_AND_COUNT_DOWN_TIMER_SERVICE"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_sleep_timer_btn_set_or_cancel_timer) {
            // Stopping the service cancels its countdown in its onDestroy, which broadcasts
            // nothing, so the label and display are reset here.
            if (n.isServiceRunning(CountDownTimerService.class,this)){
                if (serviceIntent != null) {
                    stopService(serviceIntent);
                }
                setOrCancelButton.setText(R.string.set);
                remainingTimeText.setText("00:00:00");
            }else{
                // 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000 ms; even 24 h, 86,400,000,
                // fits in int before widening to long.
                long millisInHours = hoursPicker.getValue() * 60 * 60 * 1000;
                long millisInMinutes = minutesPicker.getValue() * 60 * 1000;
                long millis = millisInHours + millisInMinutes;
                String message;
                // A zero duration only shows a toast, because the service starts a countdown only
                // for a positive value.
                if (millis > 0) {
                    message = getString(R.string.timer_is_started);
                    serviceIntent.putExtra("milliseconds", millis);
                    startService(serviceIntent);
                    setOrCancelButton.setText(R.string.cancel);
                } else {
                    message = getString(R.string.minimum_time);
                }

                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

}
