/*
 * Empty marker type; StationTouchListener casts it to MainActivity to reach its state.
 */
package app.radio.station.list;

public interface StationActionHost {

}
