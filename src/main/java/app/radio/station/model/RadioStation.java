package app.radio.station.model;

/**
 * One station of the list, as StationDatabase stores it in table station.
 */
public class RadioStation {

    public String name;
    /**
     * The name of a drawable; "default", or a name without a drawable, shows the default logo.
     */
    public String iconId;
    public String urlAddress;
    public float rating;
    /**
     * 1.0 marks a favourite, 0.0 any other station.
     */
    public float favourite;
    public int position;
    /**
     * The order in which the station was made a favourite, -1 when it is none.
     */
    public int favouriteIndex = -1;

    public RadioStation() {
    }

    public RadioStation(String name, String iconId, String urlAddress) {
        this.name = name;
        this.iconId = iconId;
        this.urlAddress = urlAddress;
    }
}
