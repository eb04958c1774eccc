/*
 * Keeps radio stations in one SQLite table and reads them back as RadioStation lists. Rows are
 * first ordered by SQL, then re-sorted by name with a Hungarian collator when the stored sort
 * index asks for it. Writes come in two kinds: replaceAllStations rewrites every row in one
 * transaction, while updateStation and insertStation write only the favourite columns of rows
 * matched by name. query is the single read path that both getters use, and values builds on
 * favouriteValues, so full rows and favourite updates write the same two columns.
 */
package app.radio.hungary.stations.player.online.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

import app.radio.station.model.RadioStation;

/**
 * The stations in table station, in the order they were written. The sort index that the sort
 * dialog stores (0 default, 1 A–Z, 2 Z–A) orders what the getters return.
 */
public class StationDatabase extends SQLiteOpenHelper {

    /**
     * Read on every query for the sort index, so a changed choice applies on the next read without
     * reopening the database.
     */
    public SharedPreferences preferences;

    public StationDatabase(Context context, SharedPreferences preferences) {
        // Version 1 with an empty onUpgrade: raising the number alone leaves an existing table and
        // its rows unchanged.
        super(context, "stations.db", null, 1);
        this.preferences = preferences;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // favourite is REAL to match the float field. name has no UNIQUE constraint, so a
        // name-matched update changes every row that shares the name.
        db.execSQL("CREATE TABLE station (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, iconId TEXT, urlAddress TEXT, rating REAL, favourite REAL, position INTEGER, favouriteIndex INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<RadioStation> getAllStations() {
        // AUTOINCREMENT ids only grow, so id order is insertion order, and replaceAllStations
        // fixes the default order to that of the list it is given.
        return query(null, "id");
    }

    // Favourites stand in the order they were made favourites unless A–Z or Z–A is chosen
    public ArrayList<RadioStation> getFavouriteStations() {
        // Compares against 1.0, the favourite marker; rows with equal favouriteIndex fall back to
        // id order.
        return query("favourite = 1.0", "favouriteIndex, id");
    }

    public void updateStation(RadioStation station) {
        // A name not in the table matches no row, so nothing changes and no error is raised.
        getWritableDatabase().update("station", favouriteValues(station), "name = ?", new String[]{station.name});
    }

    public void replaceAllStations(ArrayList<RadioStation> stations) {
        SQLiteDatabase db = getWritableDatabase();
        // If anything throws before setTransactionSuccessful, endTransaction rolls back the delete
        // as well, and the old rows stay.
        db.beginTransaction();
        try {
            db.delete("station", null, null);
            for (RadioStation station : stations) db.insert("station", null, values(station));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // A station that is there already takes the favourite state; any other is added at the end
    public void insertStation(RadioStation station) {
        SQLiteDatabase db = getWritableDatabase();
        // update returns the count of changed rows. Zero means no row has this name, so the full
        // row is inserted with the next id and comes last in default order.
        if (db.update("station", favouriteValues(station), "name = ?", new String[]{station.name}) == 0)
            db.insert("station", null, values(station));
    }

    public ArrayList<RadioStation> query(String selection, String orderBy) {
        ArrayList<RadioStation> stations = new ArrayList<>();
        // A null selection reads every row. try-with-resources closes the cursor even when
        // getColumnIndexOrThrow fails on a missing column.
        try (Cursor cursor = getReadableDatabase().query("station", null, selection, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                RadioStation station = new RadioStation(cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("iconId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("urlAddress")));
                station.rating = cursor.getFloat(cursor.getColumnIndexOrThrow("rating"));
                station.favourite = cursor.getFloat(cursor.getColumnIndexOrThrow("favourite"));
                station.position = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
                station.favouriteIndex = cursor.getInt(cursor.getColumnIndexOrThrow("favouriteIndex"));
                stations.add(station);
            }
        }
        // Any value other than 1 or 2, including the default 0 when unset, keeps the SQL order.
        // List.sort is stable, so equal names keep that order.
        int sortIndex = preferences.getInt("SHARED_PREFERENCES_SORT_STATIONS_SELECTED_INDEX", 0);
        // Compares by Hungarian rules rather than by char code; by char code an initial Á (U+00C1)
        // would sort after Z (U+005A).
        Collator collator = Collator.getInstance(new Locale("hu"));
        if (sortIndex == 1) stations.sort((a, b) -> collator.compare(a.name, b.name));
        else if (sortIndex == 2) stations.sort((a, b) -> collator.compare(b.name, a.name));
        return stations;
    }

    public ContentValues values(RadioStation station) {
        // Starts from favouriteValues, so a full row always carries the favourite columns. id is
        // left out so SQLite assigns it.
        ContentValues values = favouriteValues(station);
        values.put("name", station.name);
        values.put("iconId", station.iconId);
        values.put("urlAddress", station.urlAddress);
        values.put("rating", station.rating);
        values.put("position", station.position);
        return values;
    }

    public ContentValues favouriteValues(RadioStation station) {
        ContentValues values = new ContentValues();
        values.put("favourite", station.favourite);
        values.put("favouriteIndex", station.favouriteIndex);
        return values;
    }
}
