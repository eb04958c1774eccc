/*
 * Holds one station row's views and keeps the row's look in step with playback. refreshAppearance
 * colours the name and picks one of four star images from two facts: whether the row's station is
 * the current one with the service running, and the value of starChecked. Each holder registers a
 * local broadcast receiver in its constructor and unregisters it when the activity is destroyed.
 * Any broadcast with a non-null intent re-runs refreshAppearance, so every live row repaints when
 * the service signals. The station comes from the item view's tag, which the adapter sets before
 * it calls refreshAppearance.
 */
package app.radio.station.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.R;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service.ForegroundMusicService;

import app.radio.station.model.RadioStation;
import d.b.b.b.c.n.n;

public class StationViewHolder extends RecyclerView.ViewHolder {

    public CardView card;
    public TextView nameView;
    public ImageView icon;
    public ImageView star;
    /**
     * Belongs to the holder, not the station. Only StationTouchListener flips it, when the touch
     * ends (ACTION_UP or ACTION_CANCEL).
     */
    public boolean starChecked = false;
    /**
     * Assigned at the end of the constructor; refreshAppearance changes nothing while it is null.
     */
    public Activity activity;

    public StationViewHolder(View itemView, Activity activity) {
        super(itemView);
        card = itemView.findViewById(R.id.row_station_cv_station_card);
        icon = itemView.findViewById(R.id.row_station_iv_radio_icon);
        nameView = itemView.findViewById(R.id.row_station_tv_station_name);
        star = itemView.findViewById(R.id.row_station_iv_favourite_star);
        // Each holder registers its own receiver, so the number of registrations grows with the
        // number of holders created.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("BROADCAST_BETWEEN_FOREGROUND_MUSIC_SERVICE_AND_STATION_VIEW_HOLDER"));
        // The registration ends with the activity, so a destroyed activity's rows are let go.
        ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        });
        this.activity = activity;
    }

    /**
     * Field initialisers run before the constructor body, so receiver is already set when the
     * constructor registers it.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) refreshAppearance();
        }
    };

    public final void refreshAppearance() {
        RadioStation station = (RadioStation) itemView.getTag();
        // Until the adapter tags the row, the tag is null and no view is changed.
        if ((station != null) && (activity != null) && (station.name != null)) {
            // Reads the same current-station key that StationClickListener reads, but from a
            // preferences file opened here by name.
            SharedPreferences preferences = activity.getSharedPreferences("HungarianRadioOnline_v2", Context.MODE_PRIVATE);
            if (station.name.equals(preferences.getString("CURRENT_RADIO_STATION_NAME", "")) && n.isServiceRunning(ForegroundMusicService.class, activity)) {
                if (nameView != null) nameView.setTextColor(ContextCompat.getColor(activity, R.color.colorSelectedStationText));
                if (starChecked) {
                    if (star != null)
                        star.setImageResource(R.drawable.ic_star_selected_station_checked);
                }
                else {
                    if (star != null)
                        star.setImageResource(R.drawable.ic_star_selected_station_not_checked);
                }
            } else {
                // Any row that is not current, or any row when no service is running, gets white
                // text and the default star images.
                if (nameView != null) nameView.setTextColor(Color.parseColor("#ffffff"));
                if (starChecked) {
                    if (star != null)
                        star.setImageResource(R.drawable.ic_star_default_checked);
                }
                else {
                    if (star != null)
                        star.setImageResource(R.drawable.ic_star_default_not_checked);
                }
            }
        }
    }
}
