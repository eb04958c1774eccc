package app.radio.hungary.stations.player.online.client.core.task;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity.MainActivity;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service.ForegroundMusicService;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import d.b.b.b.c.n.n;

/**
 * While ForegroundMusicService runs, reads the ICY StreamTitle of the current station's stream and
 * sends it, split at " - " into artist and title, to MainActivity's metadataReceiver, again each
 * time it changes. A station that changes is followed; the task ends when the service stops.
 */
public class ServiceStatusTask extends AsyncTask<Void, String, Void> {

    public MainActivity activity;

    public ServiceStatusTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... params) {
        while (n.isServiceRunning(ForegroundMusicService.class, activity)) {
            String urlAddress = activity.preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", "");
            try {
                readTitles(urlAddress);
            } catch (IOException e) {
                // Tried again below, after a pause
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    // Returns when the stream has no metadata, the station changes or the service stops
    public void readTitles(String urlAddress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlAddress).openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInterval <= 0) return;
            DataInputStream in = new DataInputStream(connection.getInputStream());
            String lastTitle = null;
            while (n.isServiceRunning(ForegroundMusicService.class, activity)
                    && urlAddress.equals(activity.preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""))) {
                in.skipBytes(metaInterval);
                byte[] metadata = new byte[in.readUnsignedByte() * 16];
                in.readFully(metadata);
                String streamTitle = streamTitle(new String(metadata, StandardCharsets.UTF_8));
                if (streamTitle != null && !streamTitle.equals(lastTitle)) {
                    lastTitle = streamTitle;
                    int separator = streamTitle.indexOf(" - ");
                    if (separator < 0) publishProgress(streamTitle, "");
                    else publishProgress(streamTitle.substring(0, separator), streamTitle.substring(separator + 3));
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    // The text between StreamTitle=' and '; of a metadata block, or null when it has none
    public static String streamTitle(String metadata) {
        int start = metadata.indexOf("StreamTitle='");
        if (start < 0) return null;
        start += "StreamTitle='".length();
        int end = metadata.indexOf("';", start);
        return end < 0 ? null : metadata.substring(start, end);
    }

    @Override
    public void onProgressUpdate(String... song) {
        Intent intent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA");
        intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME", song[0]);
        intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME", song[1]);
        intent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_CURRENT_STATION", activity.preferences.getString("CURRENT_RADIO_STATION_NAME", ""));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
