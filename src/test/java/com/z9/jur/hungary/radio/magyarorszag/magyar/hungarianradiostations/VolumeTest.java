/*
 * Checks the volume panel and the volume keys against the music stream. The seek bar's maximum
 * matches the stream's maximum, and touching the bar sets the stream volume. While the panel is
 * open, the volume-down key lowers both the bar and the stream by one step. Once the panel is
 * closed, the key leaves the bar unchanged.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

public class VolumeTest extends AppTestBase {

    @Test
    public void theVolumePanelAndKeysSetTheMusicVolume() {
        startApp();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        activity.volumeToggleButton.performClick();
        idle();
        assertEquals(View.VISIBLE, activity.volumeLayout.getVisibility());
        assertEquals(max, activity.volumeSeekBar.getMax());
        // A touch at the top of the bar
        activity.volumeSeekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // One key press lowers the bar and the stream by one step, from max to max − 1.
        assertEquals(max - 1, activity.volumeSeekBar.getProgress());
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.volumeToggleButton.performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The second click has hidden the panel, so the key press after it leaves the bar at max −
        // 1.
        assertEquals(View.GONE, activity.volumeLayout.getVisibility());
        assertEquals(max - 1, activity.volumeSeekBar.getProgress());
    }
}
