/*
 * Drives the sleep-timer screen under Robolectric. It opens the screen from the main menu, sets or
 * cancels a countdown with the minutes picker and the one button, and moves the main looper's
 * clock to see what happens when the count reaches zero. openTimer has to run first, because the
 * other helpers and the assertions read timer.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity.SleepTimerActivity;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service.CountDownTimerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SleepTimerTest extends AppTestBase {

    /**
     * Set by openTimer and kept so a test can take the screen through pause, stop and destroy by
     * hand.
     */
    public ActivityController<SleepTimerActivity> timerController;
    public SleepTimerActivity timer;

    public void openTimer() {
        startApp();
        pickMenuItem(R.id.menu_countdown_timer);
        // Picking the menu item only records an intent to start the screen, so the activity is
        // built from that next started intent, with its extras, and setup brings it to resumed.
        timerController = Robolectric.buildActivity(SleepTimerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        timer = timerController.get();
    }

    /**
     * The same button starts a countdown or cancels the running one, so a second call with a timer
     * running cancels it. The picker is set before each click.
     */
    public void clickSetOrCancel(int minutes) {
        timer.minutesPicker.setValue(minutes);
        timer.setOrCancelButton.performClick();
        idle();
    }

    public void passTime(long seconds) {
        // Moves the paused looper's clock by the given span and runs the tasks that fall due, then
        // idle() drains whatever those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        idle();
    }

    @Test
    public void atZeroTheTimerStopsThePlayingStation() throws Exception {
        openTimer();
        row("Duna Rádió").performClick();
        idle();
        clickSetOrCancel(1);
        assertEquals("Cancel", timer.setOrCancelButton.getText().toString());
        passTime(1);
        // One minute was set and one second has passed, so 60 − 1 = 59 seconds are left, shown as
        // hours:minutes:seconds.
        assertEquals("00:00:59", timer.remainingTimeText.getText().toString());
        // 60 more seconds makes 61 in all, past the one-minute mark, so the timer has fired.
        passTime(60);
        // Both the playing service and the timer's own service are gone once the count ends.
        assertNull(service());
        assertNull(service(CountDownTimerService.class));
        assertEquals(R.drawable.ic_play_button, playPauseIcon());
        assertEquals("Set", timer.setOrCancelButton.getText().toString());
        assertEquals(app().getString(R.string.radio_stopped_by_sleep_timer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsTheTimerAndZeroMinutesStartsNone() throws Exception {
        openTimer();
        clickSetOrCancel(1);
        assertNotNull(service(CountDownTimerService.class));
        clickSetOrCancel(1);
        assertNull(service(CountDownTimerService.class));
        assertEquals("Set", timer.setOrCancelButton.getText().toString());
        assertEquals("00:00:00", timer.remainingTimeText.getText().toString());
        // Zero minutes starts no countdown and shows the minimum-time toast instead.
        clickSetOrCancel(0);
        assertNull(service(CountDownTimerService.class));
        assertEquals(app().getString(R.string.minimum_time), ShadowToast.getTextOfLatestToast());
        // Leaving the screen ends its registration, so the activity can be let go
        timerController.pause().stop().destroy();
        assertFalse(registered(timer.timerReceiver));
    }
}
