package app.radio.station.list;

/**
 * StationClickListener casts this host to MainActivity.
 */
public interface StationListHost {

}
