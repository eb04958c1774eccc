/*
 * Converts hardware media-button presses into local broadcasts for the music service. Each press
 * yields one command string: play/pause for the stop, play, pause and play/pause keys, fast
 * forward for next and rewind for previous. Only the first key-down of a press is acted on, so
 * holding or releasing a key sends nothing more.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            // Media-button intents without a key event are ignored.
            if (event == null) {
                return;
            }

            int keycode = event.getKeyCode();
            String wirelessState = "";

            // Repeat count zero with ACTION_DOWN picks the initial press, dropping auto-repeats
            // while held and the matching key-up.
            if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Key codes not listed keep the initial value of wirelessState, and a broadcast is
                // still sent with it.
                switch (keycode) {

                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        wirelessState = "PLAY_OR_PAUSE_RADIO_STATION";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        wirelessState = "FAST_FORWARD_RADIO_STATION";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        wirelessState = "REWIND_RADIO_STATION";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        wirelessState = "PLAY_OR_PAUSE_RADIO_STATION";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        wirelessState = "PLAY_OR_PAUSE_RADIO_STATION";
                        break;
                }

                Intent intent1 = new Intent("BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE");
                intent1.putExtra("BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE_WIRELESS_STATE_MESSAGE", wirelessState);
                // Sent through the local broadcast manager, so only receivers inside this app's
                // process see the command.
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent1);
            }
        }
    }
}
