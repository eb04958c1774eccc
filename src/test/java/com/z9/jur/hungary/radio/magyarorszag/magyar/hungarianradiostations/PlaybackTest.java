/*
 * Drives playback against the stub stream server through rows, the control bar, the notification's
 * views, media keys, a ringing call and unplugged headphones. Each test checks what the service,
 * the stored current station and the play/pause icon show afterward. waitForReady marks when a
 * step has taken effect: the service exists, its player reports STATE_READY and the loading bar is
 * gone. Only tests that need HLS segments or a failing stream move the clock, in 20 ms steps; the
 * others keep it still.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.Player;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service.ForegroundMusicService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PlaybackTest extends AppTestBase {

    /**
     * Returns an empty string when no station is stored.
     */
    public String current() {
        return preferences().getString("CURRENT_RADIO_STATION_NAME", "");
    }

    public void waitForReady() throws InterruptedException {
        // The null checks come first, so the wait keeps polling while the service or its player is
        // not there yet.
        waitFor("the station to play", () -> service() != null && service().player != null
                && service().player.getPlaybackState() == Player.STATE_READY && activity.loadingBar.getVisibility() == View.GONE);
    }

    public void click(int id) {
        // The idle runs the broadcasts, services and tasks the click set off before the next
        // assertion.
        activity.findViewById(id).performClick();
        idle();
    }

    // Taps a button of the service's notification
    public void tapNotification(int id) {
        // Applying the RemoteViews gives real views whose click handlers send the notification's
        // PendingIntents, which idle then delivers to the service.
        View views = service().notification.contentView.apply(app(), new FrameLayout(app()));
        views.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tappingARowPlaysItAndTappingItWhilePausedStopsIt() throws Exception {
        startApp();
        row("Tisza Rádió").performClick();
        idle();
        // The loading bar shows at once after the tap, before the stream is ready.
        assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
        waitForReady();
        assertEquals("http://127.0.0.1:8765/stream/tisza", preferences().getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));
        assertEquals(R.drawable.ic_pause_button, playPauseIcon());
        assertEquals(ContextCompat.getColor(activity, R.color.colorSelectedStationText),
                ((TextView) row("Tisza Rádió").findViewById(R.id.row_station_tv_station_name)).getCurrentTextColor());
        // Headphones unplugged
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        // Becoming noisy pauses rather than stops: the service stays, with the icon back at play.
        assertTrue(ForegroundMusicService.isPaused);
        assertEquals(R.drawable.ic_play_button, playPauseIcon());
        // Tapping the current station while paused ends the service instead of resuming it.
        row("Tisza Rádió").performClick();
        idle();
        assertNull(service());
        // An HLS station, whose playlist and segments load as the clock moves
        row("Balaton Jazz").performClick();
        // Waits on buffered audio rather than on waitForReady, which leaves the clock still.
        waitFor("HLS audio", 20, () -> service() != null && service().player.getTotalBufferedDuration() > 0);
        assertEquals("http://127.0.0.1:8765/hls/balaton-jazz.m3u8", preferences().getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));
    }

    @Test
    public void theControlBarStopsPlaysAgainAndStepsThroughTheListWrapping() throws Exception {
        startApp();
        row("Duna Rádió").performClick();
        waitForReady();
        // Play/pause while playing removes the service entirely; it does not just pause.
        click(R.id.layout_main_control_bar_ib_play_pause_button);
        assertNull(service());
        assertEquals(R.drawable.ic_play_button, playPauseIcon());
        // The next press starts the same station again.
        click(R.id.layout_main_control_bar_ib_play_pause_button);
        waitForReady();
        assertEquals("Duna Rádió", current());
        // Each step changes the stored current station at once, before the new stream is ready.
        click(R.id.layout_main_control_bar_iv_rewind_button);
        assertEquals("Mátra Rádió", current());
        click(R.id.layout_main_control_bar_ib_forward_button);
        assertEquals("Duna Rádió", current());
        click(R.id.layout_main_control_bar_ib_forward_button);
        assertEquals("Tisza Rádió", current());
        waitForReady();
    }

    @Test
    public void theNotificationPausesResumesStepsWithinTheSearchAndExits() throws Exception {
        startApp();
        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar_menu);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("a r", false);
        idle();
        row("Tisza Rádió").performClick();
        waitForReady();
        tapNotification(R.id.notification_small_player_play_pause_button);
        // Pausing from the notification sets the static isPaused flag and switches the activity's
        // icon, and the next tap resumes.
        assertTrue(ForegroundMusicService.isPaused);
        assertEquals(R.drawable.ic_play_button, playPauseIcon());
        tapNotification(R.id.notification_small_player_play_pause_button);
        assertFalse(ForegroundMusicService.isPaused);
        waitForReady();
        tapNotification(R.id.notification_small_player_forward_button);
        assertEquals("Mátra Rádió", current());
        tapNotification(R.id.notification_small_player_forward_button);
        assertEquals("Duna Rádió", current());
        tapNotification(R.id.notification_small_player_rewind_button);
        assertEquals("Mátra Rádió", current());
        // Exit removes the service and returns the icon to play.
        tapNotification(R.id.notification_small_player_exit_button);
        assertNull(service());
        assertEquals(R.drawable.ic_play_button, playPauseIcon());
    }

    @Test
    public void mediaKeysAndARingingCallReachTheService() throws Exception {
        startApp();
        row("Duna Rádió").performClick();
        waitForReady();
        // The callback set on the session is read through two nested mCallback fields.
        MediaSession.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(service().mediaSession, "mCallback"), "mCallback");
        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE}) {
            // Only ACTION_DOWN events are sent; NEXT then PLAY_PAUSE move to Tisza and pause it.
            callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            idle();
        }
        assertEquals("Tisza Rádió", current());
        assertTrue(ForegroundMusicService.isPaused);
        // No idle follows PREVIOUS: the current station and isPaused change during the call
        // itself.
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        assertEquals("Duna Rádió", current());
        assertFalse(ForegroundMusicService.isPaused);
        waitForReady();
        // The call state is set on the shadow TelephonyManager, and the pause is checked only
        // after idle.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertTrue(ForegroundMusicService.isPaused);
    }

    @Test
    public void aStationOffAirEndsTheServiceAndOneThatAnswersIsReloaded() throws Exception {
        startApp();
        row("Mátra Rádió").performClick();
        idle();
        // The service exists right after the tap, before the stream fails.
        assertTrue(service() != null);
        // The clock moves in 20 ms steps until the off-air station's service is gone.
        waitFor("the service to end", 20, () -> service() == null);
        assertEquals(R.drawable.ic_play_button, playPauseIcon());
        // Replacing stream/s0 with the update server's app_version.txt points the station at a URL
        // that answers with text, not audio.
        activity.loadStationsFromJson(StationListTest.stationsJson(2, "Text Rádió").replace("stream/s0", "update/app_version.txt"));
        activity.refreshStationList();
        idle();
        row("Text Rádió").performClick();
        // Waits until the static playerSessions counter passes 1, then checks that the service is
        // still there.
        waitFor("the station to be reloaded", 20, () -> ForegroundMusicService.playerSessions > 1);
        assertTrue(service() != null);
    }
}
