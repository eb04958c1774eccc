/*
 * Checks under Robolectric that three menu items each start an ACTION_VIEW intent for their URL
 * string, and that nine forward presses leave the stored play count at 4.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class LinksAndAdsTest extends AppTestBase {

    @Test
    public void theMenuOpensItsLinks() {
        startApp();
        // Each pair is a menu item id and the string resource that its link must equal.
        int[][] items = {{R.id.menu_privacy_policy, R.string.privacy_policy_url_address},
                {R.id.menu_more_apps, R.string.more_apps_url_address}, {R.id.menu_rate_app, R.string.google_play_app_url_address}};
        for (int[] item : items) {
            pickMenuItem(item[0]);
            // Started intents come off in start order, so each loop step reads the one its own
            // pick started.
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(activity.getString(item[1]), link.getDataString());
        }
    }

    @Test
    public void eachPlayIsCountedForTheInterstitial() {
        startApp();
        for (int i = 0; i < 9; i++) activity.forwardButton.performClick();
        idle();
        // The -5 default makes a missing key fail the check instead of passing by chance.
        assertEquals(4, preferences().getInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", -5));
    }
}
