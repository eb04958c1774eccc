package app.radio.station.list;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.radio.station.model.RadioStation;

/**
 * The listeners clear and refill items in place, so keep this same list instance.
 */
public class StationAdapter extends RecyclerView.Adapter<StationViewHolder> {

    public StationListHost host;
    public StationActionHost actionHost;
    public Activity activity;
    public List<RadioStation> items;
    public LayoutInflater inflater;

    /**
     * The listeners cast both host and actionHost to MainActivity.
     */
    public StationAdapter(Activity activity, StationListHost host, StationActionHost actionHost) {
        this.activity = activity;
        this.host = host;
        this.actionHost = actionHost;
        inflater = activity.getLayoutInflater();
        items = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
