/*
 * Checks the main station list against the six bundled stations. It covers receivers being
 * unregistered when the activity is destroyed, starring favourites, the search filter and the sort
 * dialog, and how station JSON of a given database version rebuilds the table. stationsJson builds
 * that JSON in memory, and UpdateCheckTest reuses it along with BUNDLED. names adds a star to each
 * favourite, so one list comparison checks both names and favourite flags.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.radio.station.list.StationViewHolder;
import app.radio.station.model.RadioStation;

public class StationListTest extends AppTestBase {

    /**
     * The unsorted order of the list, which is also the order the sort dialog's first option
     * restores.
     */
    public static final List<String> BUNDLED = Arrays.asList("Duna Rádió", "Tisza Rádió", "Balaton FM", "Balaton Jazz", "Alföld Rádió", "Mátra Rádió");

    public int starImage(String station) {
        // Reads the drawable resource the row's star image was created from, so a test can tell
        // the checked star from the unchecked one.
        return shadowOf(((android.widget.ImageView) row(station).findViewById(R.id.row_station_iv_favourite_star)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainActivityListsTheBundledStations() {
        startApp();
        assertEquals(BUNDLED, shownStations());
        // A destroyed activity and its rows are no longer registered, so they can be let go
        RecyclerView list = activity.findViewById(R.id.activity_main_rv_radio_stations_list);
        // The receivers are gathered while the activity and its rows still exist, so the
        // references can be checked after destroy.
        List<BroadcastReceiver> receivers = new ArrayList<>(Arrays.asList(activity.playbackStateReceiver, activity.metadataReceiver));
        for (int i = 0; i < list.getChildCount(); i++)
            receivers.add(((StationViewHolder) list.getChildViewHolder(list.getChildAt(i))).receiver);
        controller.pause().stop().destroy();
        controller = null;
        for (BroadcastReceiver receiver : receivers) assertFalse(registered(receiver));
    }

    @Test
    public void theStarMakesFavouritesThatTheMenuShows() {
        startApp();
        // The favourites item toggles: the first pick shows the favourites, which are empty, so
        // the empty-list text is visible, and the second pick returns to the full list.
        pickMenuItem(R.id.menu_favourite_stations);
        assertEquals(View.VISIBLE, activity.emptyListText.getVisibility());
        pickMenuItem(R.id.menu_favourite_stations);
        touchStar("Balaton Jazz");
        touchStar("Duna Rádió");
        assertEquals(R.drawable.ic_star_default_checked, starImage("Balaton Jazz"));
        touchStar("Duna Rádió");
        assertEquals(R.drawable.ic_star_default_not_checked, starImage("Duna Rádió"));
        // A touch that the list takes over for a scroll
        touchStar("Alföld Rádió", MotionEvent.ACTION_CANCEL);
        // A cancelled touch still toggles the star, so Alföld Rádió becomes a favourite.
        assertEquals(R.drawable.ic_star_default_checked, starImage("Alföld Rádió"));
        pickMenuItem(R.id.menu_favourite_stations);
        // Favourites appear in the order they were starred. Duna Rádió was starred and then
        // unstarred, so it is absent.
        assertEquals(Arrays.asList("Balaton Jazz", "Alföld Rádió"), shownStations());
        assertEquals(View.GONE, activity.emptyListText.getVisibility());
        pickMenuItem(R.id.menu_favourite_stations);
        assertEquals(BUNDLED, shownStations());
    }

    @Test
    public void searchFiltersByPartOfTheName() {
        startApp();
        Toolbar toolbar = activity.findViewById(R.id.activity_main_toolbar_menu);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Submitting is off, so the list filters as the text changes. The lowercase "bal" matches
        // both names that begin "Balaton".
        search.setQuery("bal", false);
        idle();
        assertEquals(Arrays.asList("Balaton FM", "Balaton Jazz"), shownStations());
        search.setQuery("", false);
        idle();
        assertEquals(BUNDLED, shownStations());
    }

    @Test
    public void theSortDialogOrdersTheList() {
        startApp();
        List<String> aToZ = Arrays.asList("Alföld Rádió", "Balaton FM", "Balaton Jazz", "Duna Rádió", "Mátra Rádió", "Tisza Rádió");
        List<String> zToA = new java.util.ArrayList<>(aToZ);
        java.util.Collections.reverse(zToA);
        List<List<String>> orders = Arrays.asList(BUNDLED, aToZ, zToA);
        // Indexes 2, 1 and 0 mean Z to A, A to Z and the bundled order. Ending on 0 checks that
        // the bundled order comes back after sorting. Each choice is also stored in preferences.
        for (int index : new int[]{2, 1, 0}) {
            pickMenuItem(R.id.menu_stations_sort);
            RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_stations_sort_rg_sort_group);
            ((android.widget.RadioButton) group.getChildAt(index)).setChecked(true);
            idle();
            assertEquals(index, preferences().getInt("SHARED_PREFERENCES_SORT_STATIONS_SELECTED_INDEX", -1));
            assertEquals(orders.get(index), shownStations());
        }
    }

    /**
     * Keys run "1", "2", and so on, and each stream URL ends in s plus the zero-based index. For
     * example, stationsJson(2, "A", "B") gives keys "1" and "2" with URLs ending s0 and s1.
     */
    public static String stationsJson(int version, String... names) {
        StringBuilder json = new StringBuilder("{\"hungarianRadio\": {\"stationDatabaseVersion\": " + version + ", \"station\": {");
        for (int i = 0; i < names.length; i++)
            json.append(i == 0 ? "" : ",").append("\"").append(i + 1).append("\": {\"name\": \"").append(names[i])
                    .append("\", \"iconUrlAddress\": \"default\", \"radioUrlAddress\": \"http://127.0.0.1:8765/stream/s").append(i).append("\"}");
        return json.append("}}}").toString();
    }

    public List<String> names(List<RadioStation> stations) {
        List<String> names = new java.util.ArrayList<>();
        // The favourite field is a float, and 1.0F marks a favourite.
        for (RadioStation station : stations) names.add(station.name + (station.favourite == 1.0F ? "*" : ""));
        return names;
    }

    @Test
    public void onlyAHigherVersionRebuildsTheTableAndFavouritesAreKept() {
        startApp();
        touchStar("Tisza Rádió");
        touchStar("Mátra Rádió");
        // Version 1 is not above the stored version, so the table keeps its six stations.
        activity.loadStationsFromJson(stationsJson(1, "Other"));
        assertEquals(6, activity.stationDatabase.getAllStations().size());
        activity.loadStationsFromJson(stationsJson(2, "Duna Rádió", "Tisza Rádió", "Zala Rádió"));
        // Version 2 rebuilds the table. The file's stations come first in file order, Tisza Rádió
        // keeps its star, the favourite Mátra Rádió is kept at the end, and the other bundled
        // stations are dropped.
        assertEquals(Arrays.asList("Duna Rádió", "Tisza Rádió*", "Zala Rádió", "Mátra Rádió*"), names(activity.stationDatabase.getAllStations()));
        assertEquals(2, preferences().getInt("CURRENT_DATABASE_VERSION_INDEX", 0));
        // An empty table is filled whatever the version
        activity.stationDatabase.getWritableDatabase().delete("station", null, null);
        // The version equals the stored one, yet the emptied table is filled.
        activity.loadStationsFromJson(stationsJson(2, "Duna Rádió"));
        assertEquals(Arrays.asList("Duna Rádió"), names(activity.stationDatabase.getAllStations()));
    }

    @Test
    public void favouritesStandInTheOrderTheyWereMadeUnlessSortedByName() {
        startApp();
        touchStar("Mátra Rádió");
        touchStar("Duna Rádió");
        // Mátra Rádió comes first because it was starred first, though Duna Rádió comes before it
        // in the bundled list.
        assertEquals(Arrays.asList("Mátra Rádió*", "Duna Rádió*"), names(activity.stationDatabase.getFavouriteStations()));
        // Index 1 is A to Z in the sort dialog, so favourites now come by name.
        preferences().edit().putInt("SHARED_PREFERENCES_SORT_STATIONS_SELECTED_INDEX", 1).apply();
        assertEquals(Arrays.asList("Duna Rádió*", "Mátra Rádió*"), names(activity.stationDatabase.getFavouriteStations()));
    }
}
