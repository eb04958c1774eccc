/*
 * Binds a list of RadioStation rows to a RecyclerView and wires two listeners into each new
 * holder: a click listener on the row and a touch listener on its star. The items list is public
 * and callers refill it in place and then call notifyDataSetChanged. Both listeners read the
 * station back from the row's tag, which is set at bind time.
 */
package app.radio.station.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.R;

import java.util.ArrayList;
import java.util.List;

import app.radio.station.model.RadioStation;

public class StationAdapter extends RecyclerView.Adapter<StationViewHolder> {

    public StationListHost host;
    public StationActionHost actionHost;
    public Activity activity;
    public List<RadioStation> items;
    public LayoutInflater inflater;

    public StationAdapter(Activity activity, StationListHost host, StationActionHost actionHost) {
        this.activity = activity;
        this.host = host;
        this.actionHost = actionHost;
        // The inflater is taken once from the activity and reused for every row.
        inflater = activity.getLayoutInflater();
        items = new ArrayList<>();
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row to the parent itself.
        View row = inflater.inflate(R.layout.row_station, parent, false);
        StationViewHolder holder = new StationViewHolder(row, activity);
        row.setOnClickListener(new StationClickListener(this, holder));
        holder.star.setOnTouchListener(new StationTouchListener(this, holder));
        return holder;
    }

    /**
     * The row's id is its position, which StationClickListener hands on as the position to play.
     */
    @Override
    public void onBindViewHolder(StationViewHolder holder, int position) {
        RadioStation station = items.get(position);
        holder.itemView.setTag(station);
        holder.itemView.setId(position);
        holder.nameView.setText(station.name);
        // Looks up a drawable whose resource name is station.iconId. getIdentifier returns 0 when
        // no such drawable exists, and that case falls back to the default logo.
        int iconId = activity.getResources().getIdentifier(station.iconId, "drawable", activity.getPackageName());
        holder.icon.setImageResource(iconId != 0 ? iconId : R.drawable.ic_default_radio_station_logo);
        // favourite is a float, so exactly 1.0 marks the star as checked and any other value
        // leaves it unchecked.
        holder.starChecked = station.favourite == 1.0F;
        holder.refreshAppearance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
