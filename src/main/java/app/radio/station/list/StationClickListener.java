/*
 * Handles a tap on a station row. If the tapped station is the one stored as current and
 * n.isServiceRunning reports the service, there are two cases: a paused service is stopped and the
 * play button is reset, and a playing one is stopped before playStation is called. Any other
 * tapped station goes straight to playStation with its row id as position.
 */
package app.radio.station.list;

import android.view.View;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.R;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity.MainActivity;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service.ForegroundMusicService;

import app.radio.station.model.RadioStation;
import d.b.b.b.c.n.n;

public class StationClickListener implements View.OnClickListener {

    public final StationAdapter adapter;
    public final StationViewHolder holder;

    public StationClickListener(StationAdapter adapter, StationViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        RadioStation station = (RadioStation) holder.itemView.getTag();
        StationListHost host = adapter.host;
        int id = holder.itemView.getId();
        // The host must be a MainActivity, or this cast throws ClassCastException.
        MainActivity activity = (MainActivity) host;
        // The clicked station is the one the running service is handling
        if (activity.preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals(station.name)
                && n.isServiceRunning(ForegroundMusicService.class, activity)) {
            // If the service is paused and the station is tapped again, it is stopped without
            // replaying: the loading bar is hidden and the play icon is shown.
            if (ForegroundMusicService.isPaused) {
                activity.loadingBar.setVisibility(View.GONE);
                activity.stopService(activity.serviceIntent);
                activity.playPauseButton.setImageResource(R.drawable.ic_play_button);
                return;
            }
            // If it is playing, the service is stopped first, and then playStation is called for
            // the same station.
            activity.stopService(activity.serviceIntent);
        }
        activity.playStation(station, id);
    }
}
