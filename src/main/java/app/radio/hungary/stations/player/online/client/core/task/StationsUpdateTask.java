package app.radio.hungary.stations.player.online.client.core.task;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.radio.hungary.stations.player.online.client.core.listener.StationsUpdateListener;

/**
 * Reads, off the main thread, the app's latest version code and the stations JSON from the update
 * server, and hands them to the listener on the main thread. What can't be read or parsed is
 * handed on as -1 or null, and changes nothing.
 */
public class StationsUpdateTask extends AsyncTask<Void, Void, Void> {

    public String appVersionUrl;
    public String stationsDataUrl;
    public int databaseVersion;
    public StationsUpdateListener listener;

    public int latestVersionCode = -1;
    /**
     * The stations JSON, kept only when its stationDatabaseVersion is above databaseVersion.
     */
    public String stationsJson;

    public StationsUpdateTask(String appVersionUrl, String stationsDataUrl, int databaseVersion) {
        this.appVersionUrl = appVersionUrl;
        this.stationsDataUrl = stationsDataUrl;
        this.databaseVersion = databaseVersion;
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            latestVersionCode = Integer.parseInt(read(appVersionUrl).trim());
        } catch (IOException | NumberFormatException e) {
            latestVersionCode = -1;
        }
        try {
            String json = read(stationsDataUrl);
            if (new JSONObject(json).getJSONObject("hungarianRadio").getInt("stationDatabaseVersion") > databaseVersion)
                stationsJson = json;
        } catch (Exception e) {
            stationsJson = null;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        if (listener != null) listener.onUpdateRead(latestVersionCode, stationsJson);
    }

    public static String read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
