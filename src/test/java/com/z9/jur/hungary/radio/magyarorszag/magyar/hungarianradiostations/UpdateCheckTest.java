/*
 * Checks what the app does at start with update files written through the base class's
 * writeUpdateFile. A higher station database version replaces the list and keeps favourites, and a
 * higher app version shows a dialog that leads to the store page. An unreadable version or a
 * version that is not higher leaves everything as it is. Each test starts the app and runs
 * finishTasks before it checks.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class UpdateCheckTest extends AppTestBase {

    @Test
    public void aHigherStationsVersionAddsItsStationsAndKeepsFavourites() throws Exception {
        startApp();
        touchStar("Tisza Rádió");
        writeUpdateFile("stations.json", StationListTest.stationsJson(2, "Duna Rádió", "Tisza Rádió", "Zala Rádió"));
        // The first activity is destroyed so the second start reads the written file.
        controller.pause().stop().destroy();
        startApp();
        finishTasks();
        assertEquals(Arrays.asList("Duna Rádió", "Tisza Rádió", "Zala Rádió"), shownStations());
        assertEquals("Tisza Rádió", activity.stationDatabase.getFavouriteStations().get(0).name);
        // A station update alone brings up no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aHigherAppVersionOffersTheUpdate() throws Exception {
        writeUpdateFile("app_version.txt", "2\n");
        startApp();
        finishTasks();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_update_app_btn_update).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The dialog's update button opens the store page as a VIEW intent, and the station list
        // stays as bundled.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.google_play_app_url_address), store.getDataString());
        assertEquals(StationListTest.BUNDLED, shownStations());
    }

    @Test
    public void theSameVersionsOrNoServerChangeNothing() throws Exception {
        startApp();
        finishTasks();
        // A version that does not parse as a number and station version 1, which equals the stored
        // version, both leave the dialog unshown and the list as bundled.
        writeUpdateFile("app_version.txt", "not a number");
        writeUpdateFile("stations.json", StationListTest.stationsJson(1, "Other"));
        startApp();
        finishTasks();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(StationListTest.BUNDLED, shownStations());
    }
}
