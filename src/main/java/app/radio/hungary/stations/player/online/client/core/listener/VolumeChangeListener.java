package app.radio.hungary.stations.player.online.client.core.listener;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity.MainActivity;

/**
 * Sets the music stream's volume to the volume bar's place, whether the user or a volume key moved it.
 */
public class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

    public MainActivity activity;
    public AudioManager audioManager;

    public VolumeChangeListener(MainActivity activity, AudioManager audioManager) {
        this.activity = activity;
        this.audioManager = audioManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
