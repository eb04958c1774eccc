package app.radio.station.list;

import android.view.MotionEvent;
import android.view.View;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity.MainActivity;

import java.util.ArrayList;

import app.radio.station.model.RadioStation;

/**
 * Toggles the station's favourite state on ACTION_DOWN and flips the star when the touch ends,
 * on ACTION_UP or, when the list takes the gesture over for a scroll, on ACTION_CANCEL.
 */
public class StationTouchListener implements View.OnTouchListener {

    public final StationAdapter adapter;
    public final StationViewHolder holder;

    public StationTouchListener(StationAdapter adapter, StationViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            RadioStation station = (RadioStation) holder.itemView.getTag();
            StationActionHost actionHost = adapter.actionHost;
            // Assumes the adapter's actionHost is a MainActivity, or the cast throws.
            MainActivity activity = (MainActivity) actionHost;
            // 1.0 marks a favourite, 0.0 clears it
            if (station.favourite == 0.0F) {
                station.favourite = 1.0F;
                // Uses the stored counter plus one, so favourites are numbered in the order they
                // were added. A counter of 4 gives index 5 and stores 5. Clearing a favourite
                // never lowers the counter.
                int index = station.favouriteIndex = activity.preferences.getInt("SHARED_PREFERENCES_FAVOURITE_INDEX", 0) + 1;
                activity.preferences.edit().putInt("SHARED_PREFERENCES_FAVOURITE_INDEX", index).apply();
            } else {
                station.favourite = 0.0F;
                // -1 means the station has no favourite position.
                station.favouriteIndex = -1;
            }
            activity.stationDatabase.updateStation(station);
            // While the favourites list is shown, it is reloaded from the database so a cleared
            // station disappears at once.
            if (activity.preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
                StationAdapter stationAdapter = activity.stationsAdapter;
                ArrayList<RadioStation> favourites = activity.stationDatabase.getFavouriteStations();
                stationAdapter.items.clear();
                stationAdapter.items.addAll(favourites);
                stationAdapter.notifyDataSetChanged();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!holder.starChecked) holder.starChecked = true;
            else holder.starChecked = false;
            holder.refreshAppearance();
            // The end of the touch returns false so the view still receives it. All other actions
            // return true and are consumed.
            return false;
        }
        return true;
    }
}
