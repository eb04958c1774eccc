/*
 * Shows the station list and a control bar that starts, stops and steps through stations by
 * starting and stopping ForegroundMusicService. The selected station is kept in SharedPreferences
 * as name, icon id, stream address and list position, and every play path in this class goes
 * through playStation, which writes those keys before starting the service. Two local broadcast
 * receivers keep the play/pause icon, loading bar and artist/title text in step with broadcasts
 * from elsewhere in the app. On creation the station table is filled from a bundled JSON asset
 * when that asset is newer or the table is empty. The list shows either all stations or
 * favourites, optionally filtered by the search view, and the stored list position is kept
 * pointing at the current station within what is shown.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.R;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.customView.VerticalSeekBar;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service.ForegroundMusicService;

import d.b.b.b.c.n.n;
import d.b.b.b.f.a.ci2;
import d.b.b.b.f.a.fj2;
import d.b.b.b.f.a.i;
import d.b.b.b.f.a.jl2;
import d.b.b.b.f.a.nk2;
import d.b.b.b.f.a.ok2;
import d.b.b.b.f.a.pk2;
import d.b.b.b.f.a.qa;
import d.b.b.b.f.a.qk2;
import d.b.b.b.f.a.s;
import d.b.b.b.f.a.va;
import d.b.b.b.f.a.ym;
import app.radio.station.list.StationActionHost;
import app.radio.station.list.StationAdapter;
import app.radio.station.list.StationListHost;
import app.radio.hungary.stations.player.online.client.core.database.StationDatabase;
import app.radio.hungary.stations.player.online.client.core.listener.StationsUpdateListener;
import app.radio.hungary.stations.player.online.client.core.listener.VolumeChangeListener;
import app.radio.station.model.RadioStation;
import app.radio.hungary.stations.player.online.client.core.task.ServiceStatusTask;
import app.radio.hungary.stations.player.online.client.core.task.StationsUpdateTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to StationAdapter as both host interfaces in onCreate, and handles clicks for the four
 * control bar views registered there.
 */
public class MainActivity extends AppCompatActivity implements StationListHost, StationActionHost, View.OnClickListener {
    /**
     * Current search filter text, or empty when there is none. It is static, so it is shared by
     * every instance and outlives any one of them, which is why onDestroy resets it.
     */
    public static String searchQuery = "";

    /**
     * Holds the selected station and the UI flags under the keys used throughout this class. It is
     * set first in onCreate, and the receivers and click handlers read it without a null check.
     */
    public SharedPreferences preferences;
    public StationsUpdateTask stationsUpdateTask;
    /**
     * Created in onCreate before loadStationsFromJson, which fills it, and before
     * refreshStationList, which reads it.
     */
    public StationDatabase stationDatabase;
    /**
     * A new task is created and executed on each play, and whenever the service is found running
     * in onCreate or onStart.
     */
    public ServiceStatusTask serviceStatusTask;

    public RecyclerView stationsRecyclerView;
    /**
     * Its items list is edited directly by the list, search, menu and forward/rewind code. Each
     * edit is followed by notifyDataSetChanged, and indexes into items are what
     * CURRENT_RADIO_STATION_POSITION_IN_LIST stores.
     */
    public StationAdapter stationsAdapter;

    public ImageView selectedStationIcon;
    public ImageView rewindButton;
    public ImageView playPauseButton;
    public ImageView forwardButton;
    public ImageView volumeToggleButton;
    public View volumeLayout;
    public VerticalSeekBar volumeSeekBar;
    public ProgressBar loadingBar;
    public TextView emptyListText;
    public TextView stationNameText;
    public TextView artistAndSongText;

    /**
     * Built near the end of onCreate and reused for every startService and stopService call, so
     * clicks that reach playStation rely on onCreate having finished.
     */
    public Intent serviceIntent;

    /**
     * Loaded lazily: playStation requests an ad only once the play counter has reached 3 and no ad
     * is loaded yet.
     */
    public InterstitialAd playButtonAd;
    /**
     * Loaded up front in onCreate, and reloaded each time the sleep timer menu finds it not ready.
     */
    public InterstitialAd sleepTimerAd;

    /*
     * When MainActivity is running, and ForegroundMusicService is running we have to update MainActivity layout for current state
     */
    public BroadcastReceiver playbackStateReceiver = new BroadcastReceiver() {
        // Registered in onCreate for BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE and removed
        // in onDestroy. The paused and buffering extras default to false, so a broadcast lacking
        // them is read as playing and not buffering.
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isMusicStopped = intent.getBooleanExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_PAUSED", false);

            if (playPauseButton != null) {
                // If Music Service is stopped
                if (isMusicStopped) {
                    playPauseButton.setImageResource(R.drawable.ic_play_button);
                    // If Music Service is running
                } else {
                    // After a not-paused broadcast, the pause icon is set only if
                    // n.isServiceRunning still holds for ForegroundMusicService.
                    if (n.isServiceRunning(ForegroundMusicService.class, getApplicationContext()))
                        playPauseButton.setImageResource(R.drawable.ic_pause_button);
                    else playPauseButton.setImageResource(R.drawable.ic_play_button);
                }
            }
            // Every state broadcast resets this text to the stored station name. metadataReceiver
            // later swaps in artist and title for the same station.
            if (artistAndSongText != null)
                artistAndSongText.setText(preferences.getString("CURRENT_RADIO_STATION_NAME", ""));

            // The icon or name view follows whichever station is stored at the moment the
            // broadcast arrives.
            updateStationDisplay();

            // The buffering extra alone decides the loading bar, independent of the paused extra
            // handled above.
            if (intent.getBooleanExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_BUFFERING", false)) {
                if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
            } else {
                if (loadingBar != null) loadingBar.setVisibility(View.GONE);
            }
        }
    };

    /*
     * Receives artist and song metadata of the current station and shows it in the control bar
     */
    public BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
        // Registered in onCreate for BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA. Unlike
        // playbackStateReceiver, its first branch uses artistAndSongText and stationNameText
        // without a null check, so it expects onCreate to have found both views.
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            String SongArtistName = intent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_ARTIST_NAME");
            String SongTitleName = intent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_SONG_TITLE_NAME");
            String CurrentStationName = intent.getStringExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA_CURRENT_STATION");

            // If name of Artist and Song is empty or null then display station name
            if (SongArtistName != null && SongTitleName != null && ((SongTitleName.equals("") && SongArtistName.equals("")) || (SongTitleName.equals("null") && SongArtistName.equals("null")))) {
                // Reached when both strings are empty or both are the text "null". A mix such as
                // artist "X" with title "" skips this branch and is shown below as just "X".
                if (!artistAndSongText.getText().equals(preferences.getString("CURRENT_RADIO_STATION_NAME", "")))
                    artistAndSongText.setText(preferences.getString("CURRENT_RADIO_STATION_NAME", ""));
                if (stationNameText.getVisibility() == View.VISIBLE)
                    stationNameText.setVisibility(View.GONE);
                // Without this return, a "null"/"null" pair would fall through to the code below
                // and be shown as "null - null".
                return;
            }
            // If station does not have icon then display station name
            if (getResources().getIdentifier(preferences.getString("CURRENT_RADIO_STATION_ICON_ID", ""), "drawable", getPackageName()) == 0) {
                // getIdentifier returns 0 when the stored icon id names no drawable in this
                // package, including an empty id. The name text is then kept visible alongside the
                // song text.
                if (stationNameText.getVisibility() == View.GONE)
                    stationNameText.setVisibility(View.VISIBLE);
            }
            // Metadata is applied only when its station equals the stored current station, so a
            // late broadcast for a station the user has just left is ignored. The text is
            // rewritten only when it differs; for example, artist "A" and title "B" give "A - B".
            if (CurrentStationName != null && artistAndSongText != null)
                if (!artistAndSongText.getText().equals(SongArtistName + " - " + SongTitleName) && CurrentStationName.equals(preferences.getString("CURRENT_RADIO_STATION_NAME", "")) && SongTitleName != null)
                    artistAndSongText.setText(SongTitleName.equals("") ? SongArtistName : SongArtistName + " - " + SongTitleName);
        }
    };

    // Region Station list region
    public final void refreshStationList() {
        // When favourite stations option is selected
        if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
            // Rebuilds the adapter items from the database in the mode stored in preferences, then
            // reattaches the adapter. Called from onCreate and after a sort choice. It does not
            // read searchQuery, so an active filter is replaced by the full list for the mode.
            ArrayList<RadioStation> favouriteStations = stationDatabase.getFavouriteStations();
            stationsAdapter.items.clear();
            stationsAdapter.items.addAll(favouriteStations);
            // Notify adapter that data changed
            stationsAdapter.notifyDataSetChanged();
            // Only favourites mode can show emptyListText; the all-stations branch below always
            // hides it, even if the table is empty.
            if (stationsAdapter.getItemCount() <= 0) emptyListText.setVisibility(View.VISIBLE);
            else emptyListText.setVisibility(View.GONE);

            // When all stations option is selected
        } else {
            ArrayList<RadioStation> allStations = stationDatabase.getAllStations();
            stationsAdapter.items.clear();
            stationsAdapter.items.addAll(allStations);
            // Notify adapter that data changed
            stationsAdapter.notifyDataSetChanged();
            emptyListText.setVisibility(View.GONE);
        }
        // The layout manager is replaced on every call; the favourites menu branch later casts it
        // back to LinearLayoutManager.
        stationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        stationsRecyclerView.setAdapter(stationsAdapter);

        // Set proper previous station in list
        String CurrentRadioStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");
        // This name match is case-sensitive, unlike the search and menu code. When no item
        // matches, the stored position is left as it was rather than set to -1.
        for (int i = 0; i < stationsAdapter.items.size(); i++) {
            if (stationsAdapter.items.get(i).name.equals(CurrentRadioStationName)) {
                preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                break;
            }
        }
    }
    // endregion Station list region

    // Region Station playback region
    public final void playStation(RadioStation radioStation, int position) {
        // Takes the station and its index in the adapter list, or -1. It carries on even without a
        // network and only warns with a toast.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
        if (!isConnected)
            Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_LONG).show();

        // A running service is stopped first, then restarted below after the keys change. The keys
        // are written before startService and before updateStationDisplay, which reads the icon id
        // back from preferences.
        if (n.isServiceRunning(ForegroundMusicService.class, this)) stopService(serviceIntent);
        preferences.edit().putString("CURRENT_RADIO_STATION_ICON_ID", radioStation.iconId).apply();
        preferences.edit().putString("CURRENT_RADIO_STATION_NAME", radioStation.name).apply();
        preferences.edit().putString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", radioStation.urlAddress).apply();
        preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", position).apply();
        // The loading bar and pause icon are set at once, before any broadcast arrives;
        // playbackStateReceiver updates them when a state broadcast comes in.
        loadingBar.setVisibility(View.VISIBLE);
        startService(serviceIntent);
        updateStationDisplay();
        artistAndSongText.setText(preferences.getString("CURRENT_RADIO_STATION_NAME", ""));
        playPauseButton.setImageResource(R.drawable.ic_pause_button);

        if (serviceStatusTask != null) serviceStatusTask = null;
        serviceStatusTask = new ServiceStatusTask(this);
        serviceStatusTask.execute();

        // The counter starts at -5 when absent, and each play stores it plus one. Trace: plays 1
        // to 8 move it from -5 to 3, so the earliest ad check passes on play 9. Once an ad is
        // shown the counter resets and the stored value becomes 1, so a loaded ad then shows again
        // on every third play.
        int pressedPlayButtonCount = preferences.getInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", -5);
        if (pressedPlayButtonCount >= 3) {
            // When no ad is loaded, a G-rated request is sent instead and the counter keeps
            // rising, so the next play checks again.
            if (playButtonAd.isLoaded()) {
                playButtonAd.show();
                preferences.edit().putInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", 0).apply();
                pressedPlayButtonCount = 0;
            } else {
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                playButtonAd.loadAd(requestBuilder.build());
            }
        }
        // Stored after both branches. After a shown ad this writes 1, because the local copy was
        // reset to 0.
        preferences.edit().putInt("SHARED_PREFERENCES_PRESSED_PLAY_BUTTON_COUNT", pressedPlayButtonCount + 1).apply();
    }
    // endregion Station playback region

    // Region Activity lifecycle region
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView so the layout inflates with
        // AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Preferences are opened first because the receivers, the database and every later step
        // read them.
        preferences = this.getSharedPreferences("HungarianRadioOnline_v2", Context.MODE_PRIVATE);

        // Initialize mobile ads
        OnInitializationCompleteListener initializationListener = status -> {};
        // The work below runs under a synchronized block on adsSettingManager.a_4 and only while c
        // is false. c is set true inside on the first pass, so later activity creations skip the
        // block for the instance ok2.c() returns.
        ok2 adsSettingManager = ok2.c();
        synchronized (adsSettingManager.a_4) {
            if (!adsSettingManager.c) {
                try {
                    if (qa.b == null) {
                        qa.b = new qa();
                    }
                    qa.b.b(this, null);
                    adsSettingManager.b(this);
                    adsSettingManager.c = true;
                    adsSettingManager.b.T1(adsSettingManager.new a(initializationListener, null));
                    adsSettingManager.b.d2(new va());
                    adsSettingManager.b.I0();
                    fj2 adsManager = adsSettingManager.b;
                    nk2 initRunnable = new nk2(adsSettingManager, this);
                    adsManager.f7(null, new ObjectWrapper<>(initRunnable));
                    // The request configuration is sent only when either tag has moved from -1,
                    // which RequestConfiguration uses for an unspecified value.
                    if (adsSettingManager.e.tagForChildDirectedTreatment != -1 || adsSettingManager.e.tagForUnderAgeOfConsent != -1) {
                        RequestConfiguration requestConfiguration = adsSettingManager.e;
                        // A separate try keeps a failure here from skipping the steps that follow;
                        // the error is only logged.
                        try {
                            adsSettingManager.b.M6(new jl2(requestConfiguration));
                        } catch (RemoteException e) {
                            n.U2("Unable to set request configuration parcel.", e);
                        }
                    }
                    s.a(this);
                    i<Boolean> initializationFlag = s.v2;
                    if (!ci2.j.f.a(initializationFlag).booleanValue() && !adsSettingManager.a().endsWith("0")) {
                        n.q3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        adsSettingManager.f = new pk2(adsSettingManager);
                        ym.b.post(new qk2(adsSettingManager, initializationListener));
                    }
                } catch (RemoteException e) {
                    // A RemoteException from any earlier step is logged and onCreate continues
                    // with the banner. If it is thrown after c was set, later passes still skip
                    // the block.
                    n.a3("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        // Banner
        AdView av_banner = findViewById(R.id.activity_main_av_top_banner);
        // Each request in this class that carries network extras asks for max_ad_content_rating G
        // through the AdMob adapter.
        Bundle bannerExtras = new Bundle();
        bannerExtras.putString("max_ad_content_rating", "G");
        AdRequest.Builder bannerRequestBuilder = new AdRequest.Builder();
        bannerRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bannerExtras);
        av_banner.loadAd(bannerRequestBuilder.build());

        // InterstitialAd is shown after several clicks on Play
        playButtonAd = new InterstitialAd(this);
        playButtonAd.setAdUnitId(getString(R.string.main_activity_interstitial_ad_unit_id));
        // InterstitialAd must be prepared if user clicks sleep timer menu, and must be ready to show
        sleepTimerAd = new InterstitialAd(this);
        sleepTimerAd.setAdUnitId(getString(R.string.main_activity_interstitial_ad_unit_id_after_open_sleep_timer));
        // Only sleepTimerAd is loaded here; playButtonAd waits for playStation.
        Bundle InterstitialAdExtras = new Bundle();
        InterstitialAdExtras.putString("max_ad_content_rating", "G");
        AdRequest.Builder InterstitialAdRequestBuilder = new AdRequest.Builder();
        InterstitialAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, InterstitialAdExtras);
        sleepTimerAd.loadAd(InterstitialAdRequestBuilder.build());

        stationsRecyclerView = findViewById(R.id.activity_main_rv_radio_stations_list);
        // Adds bottom space under the last list item only, sized from last_card_bottom_padding.
        stationsRecyclerView.addItemDecoration(new LastItemPaddingDecoration(
                getResources().getDimension(R.dimen.last_card_bottom_padding)));

        selectedStationIcon = findViewById(R.id.layout_main_control_bar_iv_selected_radio_icon);
        rewindButton = findViewById(R.id.layout_main_control_bar_iv_rewind_button);
        playPauseButton = findViewById(R.id.layout_main_control_bar_ib_play_pause_button);
        forwardButton = findViewById(R.id.layout_main_control_bar_ib_forward_button);
        volumeToggleButton = findViewById(R.id.activity_main_iv_open_or_close_volume_bar);
        volumeLayout = findViewById(R.id.activity_main_inc_volume_layout);
        volumeSeekBar = findViewById(R.id.layout_volume_seekbar_sk_change_volume);
        loadingBar = findViewById(R.id.layout_main_control_bar_pb_loading_bar);
        emptyListText = findViewById(R.id.activity_main_emtpy_list_textView);
        stationNameText = findViewById(R.id.layout_main_control_bar_tv_radio_station_name);
        artistAndSongText = findViewById(R.id.layout_main_control_bar_tv_artist_and_song_name);

        // This activity is passed for all three constructor arguments.
        stationsAdapter = new StationAdapter(this, this, this);
        stationDatabase = new StationDatabase(this, preferences);

        // Read stations from json file
        String json = null;
        // The whole asset is read with one read of available() bytes and decoded as UTF-8. On
        // IOException, json stays null and is still passed on.
        try {
            InputStream is = getAssets().open("hungarian_radio_stations.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Must run after stationDatabase exists and before refreshStationList, which lists what it
        // stored.
        loadStationsFromJson(json);
        refreshStationList();

        // Init views
        artistAndSongText.setSelected(true);
        stationNameText.setSelected(true);
        // Shows the last stored station name until metadata arrives.
        artistAndSongText.setText(preferences.getString("CURRENT_RADIO_STATION_NAME", ""));

        rewindButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        volumeToggleButton.setOnClickListener(this);

        rewindButton.setImageResource(R.drawable.ic_rewind_button);

        // Sets the icon to match a service already running before this activity was created, using
        // the service's static isPaused flag, and starts a status task for it.
        if (n.isServiceRunning(ForegroundMusicService.class, this)) {
            if (ForegroundMusicService.isPaused) playPauseButton.setImageResource(R.drawable.ic_play_button);
            else playPauseButton.setImageResource(R.drawable.ic_pause_button);

            if (serviceStatusTask != null) serviceStatusTask = null;
            serviceStatusTask = new ServiceStatusTask(this);
            serviceStatusTask.execute();
        } else {
            playPauseButton.setImageResource(R.drawable.ic_play_button);
        }
        forwardButton.setImageResource(R.drawable.ic_forward_button);
        serviceIntent = new Intent(this, ForegroundMusicService.class);
        // Depends on selectedStationIcon and stationNameText having been found above.
        updateStationDisplay();

        Toolbar toolbar = findViewById(R.id.activity_main_toolbar_menu);
        setSupportActionBar(toolbar);

        // The seek bar's 0..max range is set to the music stream's own volume range and position.
        // onClick repeats this each time the panel is opened.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener(this, audioManager));
        }

        // Both receivers go through LocalBroadcastManager, so only broadcasts sent through it
        // inside this app reach them. They are removed in onDestroy.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(playbackStateReceiver, new IntentFilter("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(metadataReceiver, new IntentFilter("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_GET_METADATA"));

        // The task gets both URL strings and the stored database version, which defaults to 0. Its
        // result goes to a StationsUpdateListener holding this activity.
        stationsUpdateTask = new StationsUpdateTask(getString(R.string.url_app_version), getString(R.string.url_radio_stations_data), preferences.getInt("CURRENT_DATABASE_VERSION_INDEX", 0));
        stationsUpdateTask.listener = new StationsUpdateListener(this);
        stationsUpdateTask.execute();
    }

    // Activity Destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the static query keeps a later instance from starting with the old filter.
        searchQuery = "";
        // Pairs with the registrations in onCreate. Each anonymous receiver holds a reference to
        // this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackStateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metadataReceiver);
    }

    // Volume change
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware keys move the seek bar one step only while the volume panel is shown; for
        // example, progress 5 becomes 6, and setProgress keeps the value within 0..max. Returning
        // true keeps the key from reaching super.onKeyDown. With the panel hidden, both keys fall
        // through.
        if (volumeLayout != null && volumeLayout.getVisibility() != View.GONE && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
            return true;
        }
        if (volumeLayout != null && volumeLayout.getVisibility() != View.GONE && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Give information, that MainActivity is running
    @Override
    public void onStart() {
        super.onStart();
        // The flag is written true here and false in onStop, so it tracks the started state rather
        // than whether the activity exists.
        if (preferences != null)
            preferences.edit().putBoolean("SHARED_PREFERENCES_IS_MAIN_ACTIVITY_RUNNING", true).apply();
        // A running service gets a fresh status task each time the activity starts.
        if (n.isServiceRunning(ForegroundMusicService.class, this)) {
            if (serviceStatusTask != null) serviceStatusTask = null;
            serviceStatusTask = new ServiceStatusTask(this);
            serviceStatusTask.execute();
        }
    }

    // Give information, that MainActivity is not running
    @Override
    public void onStop() {
        super.onStop();
        if (preferences != null)
            preferences.edit().putBoolean("SHARED_PREFERENCES_IS_MAIN_ACTIVITY_RUNNING", false).apply();
    }
    // endregion Activity lifecycle region

    // Region Menu region
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The check box is set from the stored flag each time the menu is created, so it matches
        // the mode chosen earlier.
        boolean IsFavouriteStationSelected = preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false);
        MenuItem favouriteStationsCheckBox = menu.findItem(R.id.menu_favourite_stations);

        if (!IsFavouriteStationSelected) favouriteStationsCheckBox.setChecked(false);
        else favouriteStationsCheckBox.setChecked(true);

        // Search region
        SearchView.OnQueryTextListener searchViewQueryListener = new SearchView.OnQueryTextListener() {@Override
        public boolean onQueryTextChange(String text) {
            // Filters a fresh database list on each keystroke rather than the adapter's current
            // items, so deleting characters widens the results again.
            ArrayList<RadioStation> stations;

            // If search is being applied above favourite stations
            if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false))
                stations = stationDatabase.getFavouriteStations();

                // If search is being applied above all stations
            else stations = stationDatabase.getAllStations();

            // An empty query restores the full list for the mode and looks up the current station
            // again. If the station is not found, the stored position is left unchanged.
            if (text == null || text.length() == 0) {
                stationsAdapter.items.clear();
                stationsAdapter.items.addAll(stations);
                // Notify adapter that data changed
                stationsAdapter.notifyDataSetChanged();
                MainActivity.searchQuery = "";

                String CurrentRadioStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");
                for (int i = 0; i < stations.size(); i++) {
                    if (stations.get(i).name.toUpperCase().equals(CurrentRadioStationName.toUpperCase())) {
                        preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                        break;
                    }
                }
                return false;
            }
            ArrayList<RadioStation> stationsList = new ArrayList<>();

            // Substring match ignoring case: typing "rock" keeps a station named "Rock FM",
            // because both sides are upper-cased before contains is checked.
            for (RadioStation radioStation : stations) {
                if (radioStation.name.toUpperCase().contains(text.toUpperCase()))
                    stationsList.add(radioStation);
            }
            String CurrentRadioStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");
            boolean isCurrentStationInSearch = false;
            // The stored position becomes the current station's index within the filtered list. It
            // becomes -1 when the station is filtered out or none is selected, and forward or
            // rewind then start from the first item.
            if (!CurrentRadioStationName.equals("")) {
                for (int i = 0; i < stationsList.size(); i++) {
                    if (stationsList.get(i).name.toUpperCase().equals(CurrentRadioStationName.toUpperCase())) {
                        preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                        isCurrentStationInSearch = true;
                        break;
                    }
                }
            }
            if (!isCurrentStationInSearch)
                preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();

            MainActivity.searchQuery = text;
            stationsAdapter.items.clear();
            stationsAdapter.items.addAll(stationsList);
            // Notify adapter that data changed
            stationsAdapter.notifyDataSetChanged();
            // Returning false leaves the search view's default handling in place.
            return false;
        }

            @Override
            public boolean onQueryTextSubmit(String text) {
                // Repeats the filtering of onQueryTextChange, so submitting gives the same list
                // and stored position as the last keystroke.
                ArrayList<RadioStation> stations;

                // If search is being applied above favourite stations
                if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false))
                    stations = stationDatabase.getFavouriteStations();

                    // If search is being applied above all stations
                else stations = stationDatabase.getAllStations();

                if (text == null || text.length() == 0) {
                    stationsAdapter.items.clear();
                    stationsAdapter.items.addAll(stations);
                    // Notify adapter that data changed
                    stationsAdapter.notifyDataSetChanged();
                    MainActivity.searchQuery = "";

                    String CurrentRadioStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");
                    for (int i = 0; i < stations.size(); i++) {
                        if (stations.get(i).name.toUpperCase().equals(CurrentRadioStationName.toUpperCase())) {
                            preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                            break;
                        }
                    }
                    return false;
                }
                ArrayList<RadioStation> stationsList = new ArrayList<>();

                for (RadioStation radioStation : stations) {
                    if (radioStation.name.toUpperCase().contains(text.toUpperCase()))
                        stationsList.add(radioStation);
                }
                String CurrentRadioStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");
                boolean isCurrentStationInSearch = false;
                if (!CurrentRadioStationName.equals("")) {
                    for (int i = 0; i < stationsList.size(); i++) {
                        if (stationsList.get(i).name.toUpperCase().equals(CurrentRadioStationName.toUpperCase())) {
                            preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                            isCurrentStationInSearch = true;
                            break;
                        }
                    }
                }
                if (!isCurrentStationInSearch)
                    preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();

                MainActivity.searchQuery = text;
                stationsAdapter.items.clear();
                stationsAdapter.items.addAll(stationsList);
                // Notify adapter that data changed
                stationsAdapter.notifyDataSetChanged();
                return false;
            }
        };
        searchView.setOnQueryTextListener(searchViewQueryListener);
        // endregion Search region

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch falls through to super.onOptionsItemSelected, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Menu with "Favourite Stations" is selected
        if (item.getItemId() == R.id.menu_favourite_stations) {
            // User left click on list of all stations
            if (item.isChecked()) {
                // isChecked is the state before this click, so a checked item means favourites
                // were on and are now being switched off.
                preferences.edit().putBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false).apply();
                item.setChecked(false);

                // A local StationDatabase shadows the field here and in the favourites branch
                // below.
                StationDatabase stationDatabase = new StationDatabase(this, preferences);
                ArrayList<RadioStation> allStations = stationDatabase.getAllStations();
                stationsAdapter.items.clear();
                stationsAdapter.items.addAll(allStations);
                // Notify adapter that data changed
                stationsAdapter.notifyDataSetChanged();
                emptyListText.setVisibility(View.GONE);

                // Set proper previous station in list
                String CurrentRadioStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");
                for (int i = 0; i < stationsAdapter.items.size(); i++) {
                    if (stationsAdapter.items.get(i).name.toUpperCase().equals(CurrentRadioStationName.toUpperCase())) {
                        preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                        break;
                    }
                }
                // User left click on list of favourite stations
            } else {
                preferences.edit().putBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", true).apply();
                item.setChecked(true);

                StationDatabase stationDatabase = new StationDatabase(this, preferences);
                ArrayList<RadioStation> favouriteStations = stationDatabase.getFavouriteStations();
                stationsAdapter.items.clear();
                stationsAdapter.items.addAll(favouriteStations);
                // Notify adapter that data changed
                stationsAdapter.notifyDataSetChanged();

                // The position lookup and the scroll happen only when favourites exist. With none,
                // the stored position stays as it was.
                if (stationsAdapter.getItemCount() > 0) {
                    emptyListText.setVisibility(View.GONE);

                    // Set proper previous station in list
                    String CurrentRadioStationName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");
                    for (int i = 0; i < stationsAdapter.items.size(); i++) {
                        if (stationsAdapter.items.get(i).name.toUpperCase().equals(CurrentRadioStationName.toUpperCase())) {
                            preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();
                            break;
                        }
                    }
                    // Scroll list to top
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) stationsRecyclerView.getLayoutManager();
                    // The cast relies on refreshStationList having set a LinearLayoutManager; the
                    // null check covers a list with no layout manager yet.
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPositionWithOffset(0, 0);
                    }
                } else {
                    emptyListText.setVisibility(View.VISIBLE);
                }

            }
            // Menu with "Privacy Policy" is selected
        } else if (item.getItemId() == R.id.menu_privacy_policy) {
            // Privacy, more apps and rate app each open their string resource URL with
            // ACTION_VIEW.
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.privacy_policy_url_address)));
            startActivity(i);
            // Menu with "Sleep Timer" is selected
        } else if (item.getItemId() == R.id.menu_countdown_timer) {
            // The sleep timer screen is started before the ad is shown. If no ad is loaded, a new
            // one is requested for the next opening, without the content rating extras used in
            // onCreate.
            Intent i = new Intent(MainActivity.this, SleepTimerActivity.class);
            startActivity(i);
            if (sleepTimerAd.isLoaded()) {
                sleepTimerAd.show();
            } else {
                sleepTimerAd.loadAd(new AdRequest.Builder().build());
            }
            // Menu with "More apps" is selected
        } else if (item.getItemId() == R.id.menu_more_apps) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.more_apps_url_address)));
            startActivity(i);
            // Menu with "Rate app" is selected
        } else if (item.getItemId() == R.id.menu_rate_app) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.google_play_app_url_address)));
            startActivity(i);
            // Menu with "Sort stations" is selected
        } else if (item.getItemId() == R.id.menu_stations_sort) {
            // A new sort dialog is built each time the menu item is chosen.
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_stations_sort);

            RadioGroup rgGroup = dialog.findViewById(R.id.dialog_stations_sort_rg_sort_group);
            // The stored index 0..2 picks the radio button by child position, so the buttons'
            // order in the layout must match the indexes written below; for example, index 2
            // checks the third child.
            RadioButton rbSortBySelected = (RadioButton) rgGroup.getChildAt(preferences.getInt("SHARED_PREFERENCES_SORT_STATIONS_SELECTED_INDEX", 0));
            rbSortBySelected.setChecked(true);
            // A recognised button stores its index, reloads the list through refreshStationList
            // and closes the dialog. An unknown id returns with the dialog still open.
            rgGroup.setOnCheckedChangeListener((radioGroup, id) -> {
                switch (id) {
                    case R.id.dialog_stations_sort_rb_sort_by_default:
                        preferences.edit().putInt("SHARED_PREFERENCES_SORT_STATIONS_SELECTED_INDEX", 0).apply();
                        break;
                    case R.id.dialog_stations_sort_rb_sort_alphabetic_a_z:
                        preferences.edit().putInt("SHARED_PREFERENCES_SORT_STATIONS_SELECTED_INDEX", 1).apply();
                        break;
                    case R.id.dialog_stations_sort_rb_sort_alphabetic_z_a:
                        preferences.edit().putInt("SHARED_PREFERENCES_SORT_STATIONS_SELECTED_INDEX", 2).apply();
                        break;
                    default:
                        return;
                }
                refreshStationList();
                dialog.dismiss();
            });
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion Menu region

    // Region UI region
    @Override
    public void onClick(View v) {
        // Click on play/pause button
        if (v.getId() == R.id.layout_main_control_bar_ib_play_pause_button) {
            RadioStation radioStationToPlay;
            int stationToPlayPosition;

            // If radio station is playing and we want to stop it
            if (n.isServiceRunning(ForegroundMusicService.class, this)) {
                // A paused service is stopped and started again from the stored keys rather than
                // resumed.
                if (ForegroundMusicService.isPaused) {
                    stopService(serviceIntent);
                    // The station is rebuilt from the three stored strings; its position comes
                    // from the stored index, or -1 if there is none.
                    radioStationToPlay = new RadioStation(preferences.getString("CURRENT_RADIO_STATION_NAME", ""), preferences.getString("CURRENT_RADIO_STATION_ICON_ID", ""), preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));
                    stationToPlayPosition = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);
                    playStation(radioStationToPlay, stationToPlayPosition);
                } else {
                    // Stopping clears the loading bar and shows the play icon at once, without
                    // waiting for a broadcast.
                    loadingBar.setVisibility(View.GONE);
                    stopService(serviceIntent);
                    playPauseButton.setImageResource(R.drawable.ic_play_button);
                }
                // In case no radio station is being playing or is paused
            } else {

                // If no station was selected yet then don't play station
                if (preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals("") || preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "").equals(""))
                    return;

                radioStationToPlay = new RadioStation(preferences.getString("CURRENT_RADIO_STATION_NAME", ""), preferences.getString("CURRENT_RADIO_STATION_ICON_ID", ""), preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", ""));
                stationToPlayPosition = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);
                playStation(radioStationToPlay, stationToPlayPosition);
            }
            // Click on Forward button
        } else if (v.getId() == R.id.layout_main_control_bar_ib_forward_button) {
            RadioStation radioStationToPlay;
            int stationToPlayPosition;

            // If a station was selected before or list is empty then move on from the stored position
            if (!preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals("") || stationsAdapter.getItemCount() <= 0) {
                // Wraps forward: with 5 items, stored position 4 gives 4+1 >= 5 and plays item 0,
                // while position 2 plays item 3. A stored position past the end, such as 9 with 5
                // items, also wraps to 0.
                int CurrentRadioStationPosition = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

                // If User have not started the radio station yet
                if (CurrentRadioStationPosition == -1) {
                    // -1, which is stored when a search hides the current station, plays the first
                    // item.
                    if (stationsAdapter.getItemCount() <= 0) return;

                    radioStationToPlay = stationsAdapter.items.get(0);
                    stationToPlayPosition = 0;
                    playStation(radioStationToPlay, stationToPlayPosition);
                    return;
                }

                // If current radio station is on last position
                if (CurrentRadioStationPosition + 1 >= stationsAdapter.getItemCount()) {
                    // The outer condition also lets an empty list through; these count checks stop
                    // it before any get.
                    if (stationsAdapter.getItemCount() <= 0) return;

                    radioStationToPlay = stationsAdapter.items.get(0);
                    stationToPlayPosition = 0;

                    // If current station is not in last position
                } else {
                    radioStationToPlay = stationsAdapter.items.get(CurrentRadioStationPosition + 1);
                    stationToPlayPosition = CurrentRadioStationPosition + 1;
                }
            } else {
                // No station selected yet, so play starts at the first item.
                if (stationsAdapter.getItemCount() <= 0) return;

                radioStationToPlay = stationsAdapter.items.get(0);
                stationToPlayPosition = 0;
            }
            playStation(radioStationToPlay, stationToPlayPosition);
            // Click on Rewind button
        } else if (v.getId() == R.id.layout_main_control_bar_iv_rewind_button) {
            RadioStation radioStationToPlay;
            int stationToPlayPosition;

            // If no station was selected yet and list is not empty then play first station
            if (preferences.getString("CURRENT_RADIO_STATION_NAME", "").equals("") && stationsAdapter.getItemCount() > 0) {
                // With no station selected, rewind starts at the first item, not the last.
                radioStationToPlay = stationsAdapter.items.get(0);
                stationToPlayPosition = 0;
                playStation(radioStationToPlay, stationToPlayPosition);
                return;
            }
            int CurrentRadioStationPosition = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

            // If User have not started the radio station yet
            if (CurrentRadioStationPosition == -1) {
                if (stationsAdapter.getItemCount() <= 0) return;

                radioStationToPlay = stationsAdapter.items.get(0);
                stationToPlayPosition = 0;
                playStation(radioStationToPlay, stationToPlayPosition);
                return;
            }
            // If current radio station is on first position
            if (CurrentRadioStationPosition - 1 < 0 || stationsAdapter.getItemCount() <= CurrentRadioStationPosition - 1) {
                // Wraps backward: position 0 gives -1 < 0 and plays the last item, index 4 of 5. A
                // stored position well past the end, such as 9 with 5 items, gives 8 >= 5 and also
                // plays the last item, while position 1 plays item 0.
                if (stationsAdapter.getItemCount() <= 0) return;

                radioStationToPlay = stationsAdapter.items.get(stationsAdapter.getItemCount() - 1);
                stationToPlayPosition = stationsAdapter.getItemCount() - 1;

                // If current station is not in first or last position
            } else {
                radioStationToPlay = stationsAdapter.items.get(CurrentRadioStationPosition - 1);
                stationToPlayPosition = CurrentRadioStationPosition - 1;
            }
            playStation(radioStationToPlay, stationToPlayPosition);
            // Click button for show/hide volume change
        } else if (v.getId() == R.id.activity_main_iv_open_or_close_volume_bar) {
            // Hiding the panel makes onKeyDown pass the volume keys on again. Opening it reads the
            // stream volume again, since it may have changed while the panel was hidden.
            if (volumeLayout.getVisibility() != View.GONE) {
                volumeLayout.setVisibility(View.GONE);
            } else {
                volumeLayout.setVisibility(View.VISIBLE);

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null && volumeSeekBar != null) {
                    volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        }
    }

    /**
     * Shows the station icon when the stored icon id resolves to a drawable in this package;
     * otherwise it hides the icon and shows the station name. With no stored icon id, both views
     * are left as they are.
     */
    public final void updateStationDisplay() {
        String CurrentRadioStationIconId = preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "");
        if (!CurrentRadioStationIconId.equals("")) {

            int drawableResourceId = getResources().getIdentifier(CurrentRadioStationIconId, "drawable", getPackageName());
            if (drawableResourceId == 0) {
                selectedStationIcon.setVisibility(View.GONE);
                stationNameText.setVisibility(View.VISIBLE);
                if (!stationNameText.getText().equals(preferences.getString("CURRENT_RADIO_STATION_NAME", "")))
                    stationNameText.setText(preferences.getString("CURRENT_RADIO_STATION_NAME", ""));
            } else {
                selectedStationIcon.setVisibility(View.VISIBLE);
                stationNameText.setVisibility(View.GONE);
                selectedStationIcon.setImageResource(drawableResourceId);
            }
        }
    }

    /**
     * Modal update prompt: setCancelable(false) blocks back presses and outside taps, so it closes
     * only through its buttons. Update opens the Play listing URL and leaves the dialog up, while
     * Close ends the whole process with status 1.
     */
    public void showUpdateDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_update_app);

        Button updateButton = dialog.findViewById(R.id.dialog_update_app_btn_update);
        Button closeButton = dialog.findViewById(R.id.dialog_update_app_btn_close);
        updateButton.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.google_play_app_url_address)));
            startActivity(i);
        });
        closeButton.setOnClickListener(v -> {
            System.exit(1);
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    // endregion UI region

    // Reads json database of stations and inserts stations to database
    public final void loadStationsFromJson(String json) {

        // The asset version is written to preferences only at the end, so a JSONException at any
        // step is printed and leaves the stored version unchanged.
        try {
            JSONObject jsonObject = new JSONObject(json);
            int StationDatabaseVersion = jsonObject.getJSONObject("hungarianRadio")
                    .getInt("stationDatabaseVersion");
            // Skips the import when the asset version is not newer than the stored one and the
            // table already has rows. For example, asset 3 with stored 3 and 40 rows returns here,
            // while asset 4 or an empty table imports again.
            if (StationDatabaseVersion <= preferences.getInt("CURRENT_DATABASE_VERSION_INDEX", 0)) {
                SQLiteDatabase dbF = stationDatabase.getWritableDatabase();
                long count = DatabaseUtils.queryNumEntries(dbF, "station");
                dbF.close();
                if (count != 0) return;
            }

            // Parsed again, then narrowed to the station object, whose keys are parsed as integers
            // below.
            jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject("hungarianRadio").getJSONObject("station");

            Iterator<?> keys = jsonObject.keys();
            // Favourites are read before the table is cleared and passed back through
            // insertStation after the import.
            List<RadioStation> favouriteStations = stationDatabase.getFavouriteStations();
            SQLiteDatabase db = stationDatabase.getWritableDatabase();
            db.delete("station", null, null);
            db.close();
            // A TreeMap keyed by the integer value orders stations numerically: keys "2", "10",
            // "1" become 1, 2, 10, where a string sort would give 1, 10, 2.
            Map<Integer, RadioStation> tempMap = new TreeMap<>();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject object = jsonObject.getJSONObject(key);
                RadioStation radioStation = new RadioStation();
                radioStation.name = object.getString("name");
                radioStation.iconId = object.getString("iconUrlAddress");
                radioStation.urlAddress = object.getString("radioUrlAddress");
                radioStation.rating = 0.0F;
                radioStation.position = -1;
                tempMap.put(Integer.valueOf(key), radioStation);
            }
            stationDatabase.replaceAllStations(new ArrayList<>(tempMap.values()));
            for (RadioStation favouriteStation : favouriteStations)
                stationDatabase.insertStation(favouriteStation);
            // Saved last, so if anything fails before this point, the next start still sees a
            // newer asset version and imports again.
            preferences.edit().putInt("CURRENT_DATABASE_VERSION_INDEX", StationDatabaseVersion).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static class, so it can read the enclosing activity's stationsAdapter to find
     * the last position.
     */
    public class LastItemPaddingDecoration extends RecyclerView.ItemDecoration {
        public int bottomPadding;

        public LastItemPaddingDecoration(float bottomPadding) {
            // The dimension is truncated to whole pixels; for example, 56.7 becomes 56.
            this.bottomPadding = (int) bottomPadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            // A holder with no adapter position gives -1. Only the position equal to itemCount - 1
            // gets the bottom offset, and other items get no offset from this decoration.
            int position = viewHolder != null ? viewHolder.getAdapterPosition() : -1;
            if (position == stationsAdapter.getItemCount() - 1) outRect.bottom = bottomPadding;
        }
    }
}
