package app.radio.hungary.stations.player.online.client.core.listener;

import android.content.pm.PackageManager;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity.MainActivity;

/**
 * Takes what StationsUpdateTask read: offers the update when the server's version code is above
 * the app's own, and loads a newer stations JSON into the list.
 */
public class StationsUpdateListener {

    public MainActivity activity;

    public StationsUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onUpdateRead(int latestVersionCode, String stationsJson) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        try {
            if (latestVersionCode > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode)
                activity.showUpdateDialog();
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always there
        }
        if (stationsJson != null) {
            activity.loadStationsFromJson(stationsJson);
            activity.refreshStationList();
        }
    }
}
