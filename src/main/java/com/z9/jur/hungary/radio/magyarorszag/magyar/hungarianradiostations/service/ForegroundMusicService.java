/*
 * Runs a foreground service that plays the selected radio stream. It reads the station's name,
 * URL, icon and list position from shared preferences and builds a fresh ExoPlayer whenever
 * playback starts, resumes, reloads or changes station. Notification buttons, media keys, a media
 * session, becoming-noisy events and ringing calls all lead to pausePlayback, resumePlayback,
 * playNextStation and playPreviousStation. These update the stored station, the player and the
 * custom notification layout posted under id 1. Two static fields, isPaused and playerSessions,
 * hold state shared by every path and are reset only in onDestroy. Paused and buffering states
 * reach other screens through local broadcasts.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.R;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity.MainActivity;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.helper.MediaSessionCallback;

import app.radio.hungary.stations.player.online.client.core.database.StationDatabase;
import app.radio.station.model.RadioStation;
import d.b.b.b.c.n.n;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Used as a started service only: playback state lives in the static flags and shared preferences,
 * not in a bound client.
 */
public class ForegroundMusicService extends Service {

    /**
     * Replaced by a new instance on every successful preparePlayer call. It stays null until a
     * non-empty stream URL has been prepared, which is why every stop call checks for null first.
     */
    public ExoPlayer player;
    public SharedPreferences preferences;
    /**
     * Static, so it outlives the instance and is read by every play/pause toggle and by the
     * notification icon choice. preparePlayer clears it, pausePlayback sets it and onDestroy
     * resets it.
     */
    public static boolean isPaused = false;
    /**
     * Counts players prepared since the service was last destroyed. onStartCommand prepares only
     * while it is 0, and the error probe compares it to detect that a newer player has replaced
     * the failing one.
     */
    public static int playerSessions = 0;
    public PhoneCallListener phoneCallListener;
    public AudioNoisyReceiver audioNoisyReceiver;
    public MediaSession mediaSession;
    public AudioManager audioManager;
    public ComponentName mediaButtonReceiverName;
    /**
     * One Notification object is reused: each update swaps its contentView and reposts it under id
     * 1, which replaces the one shown by startForeground.
     */
    public Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notification = createNotification();
        // Promotes the service to the foreground right away, before any preference or stream work,
        // using the same id 1 that every later notify call reuses.
        startForeground(1, notification);

        preferences = getSharedPreferences("HungarianRadioOnline_v2",
                Context.MODE_PRIVATE);

        // Any exception from registering controls is swallowed, so the service keeps running with
        // whichever receivers and listeners were registered before the failure.
        try {
            registerControls();
        } catch (Exception e) {
            // ignored
        }

        // The receiver stops the service only when the boolean extra in the broadcast is true;
        // other broadcasts on this action are ignored.
        LocalBroadcastManager.getInstance(ForegroundMusicService.this).registerReceiver(stopMusicReceiver, new IntentFilter("BROADCAST_BETWEEN_COUNT_DOWN_TIMER_SERVICE_AND_FOREGROUND_MUSIC_SERVICE"));

        // Before Lollipop there is no media session, so media-button presses arrive as local
        // broadcasts handled by mediaButtonMessageReceiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LocalBroadcastManager.getInstance(ForegroundMusicService.this).registerReceiver(mediaButtonMessageReceiver, new IntentFilter("BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE"));
        }
    }

    public BroadcastReceiver stopMusicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                if (intent.getBooleanExtra("BROADCAST_BETWEEN_COUNT_DOWN_TIMER_SERVICE_AND_FOREGROUND_MUSIC_SERVICE_STOP_MUSIC", false)) {
                    exitService(ForegroundMusicService.this);
                }
            }
        }
    };

    /**
     * Clears the buffering indicator first so listening screens do not stay in a buffering state
     * once the service is gone; the rest of the teardown happens in onDestroy after stopSelf.
     */
    public static void exitService(ForegroundMusicService foregroundMusicService) {

        foregroundMusicService.broadcastBufferingState(false);

        foregroundMusicService.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the first start after creation, or after an empty URL left the counter at 0, builds
        // a player. Later starts, such as notification button taps, reuse the running player and
        // only act on their action.
        if (playerSessions == 0) {

            preparePlayer();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notification == null) {
                notification = createNotification();
            }

            // An empty icon id makes buildNotificationViews fall back to the icon id stored in
            // preferences.
            notification.contentView = buildNotificationViews("");

            if (notificationManager != null) {
                notificationManager.notify(1, notification);
            }
        }

        // Actions come from the PendingIntents built in buildNotificationViews and are matched
        // ignoring case. A start with no action or an unknown one does nothing beyond the
        // first-start preparation above.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase("action_notification_exit")) {

                broadcastBufferingState(false);

                stopSelf();

            } else if (intent.getAction().equalsIgnoreCase("action_notification_play_pause")) {
                if (isPaused) {
                    resumePlayback();
                } else {
                    pausePlayback();
                }
            } else if (intent.getAction().equalsIgnoreCase("action_notification_fast_forward")) {

                playNextStation();

            } else if (intent.getAction().equalsIgnoreCase("action_notification_rewind")) {

                playPreviousStation();

            }
        }

        // START_NOT_STICKY: if the system kills the service, it is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Builds the base notification that opens MainActivity as a launcher intent. On O and later it
     * goes through a low-importance, silent channel, created only when it does not exist yet, so
     * an existing channel keeps its current settings. Earlier releases use the platform builder
     * with no channel.
     */
    public final Notification createNotification() {

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (notificationManager.getNotificationChannel("Hungarian radio stations channel") == null) {

                final NotificationChannel notificationChannel = new NotificationChannel("Hungarian radio stations channel", "Hungarian radio stations channel", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("Hungarian radio stations channel");
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);

            }

            final Context c = this;

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c, "Hungarian radio stations channel");

            final Intent notificationIntent = new Intent(c, MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            final PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);

            // content title
            notificationBuilder.setContentTitle("Hungarian radio stations");
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            // content text
            notificationBuilder.setContentText(c.getString(R.string.app_name));
            // not cancelled when tapped
            notificationBuilder.setAutoCancel(false);
            // content intent
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setTicker("Hungarian radio stations");

            return notificationBuilder.build();

        } else {

            final Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            return new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Hungarian radio stations")
                    .setContentText("Radio stations")
                    .setContentIntent(pendingIntent)
                    .build();
        }
    }

    /**
     * Resolves the station icon in this order: the argument, else the stored icon id, else the
     * default logo. The strings "default" and "" also map to the default logo. Any other value is
     * looked up as a drawable name; getIdentifier returns 0 when no drawable has that name, which
     * also gives the default logo.
     */
    public final RemoteViews buildNotificationViews(String selectedRadioStationStrIconID) {
        final RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small_player_service);

        if (selectedRadioStationStrIconID.equals("")) {
            selectedRadioStationStrIconID = preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "");
        }

        if (selectedRadioStationStrIconID.equals("default") || selectedRadioStationStrIconID.equals("")) {
            views.setImageViewResource(R.id.notification_small_player_radio_icon, R.drawable.ic_default_radio_station_logo);
        } else {
            final int selectedRadioStationIconID = getResources().getIdentifier(selectedRadioStationStrIconID, "drawable", getPackageName());
            if (selectedRadioStationIconID != 0) {
                views.setImageViewResource(R.id.notification_small_player_radio_icon, selectedRadioStationIconID);
            } else {
                views.setImageViewResource(R.id.notification_small_player_radio_icon, R.drawable.ic_default_radio_station_logo);
            }
        }

        // The button shows the action a tap will take: a play icon while paused, a pause icon
        // while playing.
        if (isPaused) {
            views.setImageViewResource(R.id.notification_small_player_play_pause_button, R.drawable.exo_controls_play);
        } else {
            views.setImageViewResource(R.id.notification_small_player_play_pause_button, R.drawable.exo_controls_pause);
        }

        views.setImageViewResource(R.id.notification_small_player_rewind_button, R.drawable.exo_controls_rewind);
        views.setImageViewResource(R.id.notification_small_player_forward_button, R.drawable.exo_controls_fastforward);
        views.setImageViewResource(R.id.notification_small_player_exit_button, R.drawable.ic_close_white);

        // One Intent is reused and its action changed before each PendingIntent. All four share
        // request code 1, but Intent.filterEquals compares actions, so each button gets its own
        // PendingIntent and none overwrites another.
        Intent svc = new Intent(getApplicationContext(), ForegroundMusicService.class);

        svc.setAction("action_notification_fast_forward");
        final PendingIntent notification_small_player_forward_button = PendingIntent.getService(getApplicationContext(), 1, svc, 0);
        views.setOnClickPendingIntent(R.id.notification_small_player_forward_button, notification_small_player_forward_button);

        svc.setAction("action_notification_rewind");
        final PendingIntent notification_small_player_rewind_button = PendingIntent.getService(getApplicationContext(), 1, svc, 0);
        views.setOnClickPendingIntent(R.id.notification_small_player_rewind_button, notification_small_player_rewind_button);

        svc.setAction("action_notification_play_pause");
        final PendingIntent notification_small_player_play_pause_button = PendingIntent.getService(getApplicationContext(), 1, svc, 0);
        views.setOnClickPendingIntent(R.id.notification_small_player_play_pause_button, notification_small_player_play_pause_button);

        svc.setAction("action_notification_exit");
        final PendingIntent notification_small_player_exit_button = PendingIntent.getService(getApplicationContext(), 1, svc, 0);
        views.setOnClickPendingIntent(R.id.notification_small_player_exit_button, notification_small_player_exit_button);

        return views;
    }

    /**
     * Tells the station list which station is current, then builds a new player for the stored
     * URL. An .m3u8 URL takes the HLS source and any other URL a progressive source. Once
     * prepared, playback starts as soon as data is ready, the session counter is bumped and
     * isPaused is cleared. The attached listener turns buffering and ready states into broadcasts
     * and decides whether a playback error reloads the station or ends the service.
     */
    public final void preparePlayer() {

        final SharedPreferences radioPreferences = getSharedPreferences("HungarianRadioOnline_v2", Context.MODE_PRIVATE);

        final String radioStationStrName = radioPreferences.getString("CURRENT_RADIO_STATION_NAME", "");

        // Sent before the URL check, so the list highlights the stored station name even when no
        // stream URL is stored.
        final Intent selectedStationNameBroadcastIntent = new Intent("BROADCAST_BETWEEN_FOREGROUND_MUSIC_SERVICE_AND_STATION_VIEW_HOLDER");
        selectedStationNameBroadcastIntent.putExtra("BROADCAST_BETWEEN_FOREGROUND_MUSIC_SERVICE_AND_STATION_VIEW_HOLDER_SELECTED_STATION", radioStationStrName);
        LocalBroadcastManager.getInstance(ForegroundMusicService.this).sendBroadcast(selectedStationNameBroadcastIntent);

        final String streamUrl = radioPreferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", "");

        // With an empty URL no player is built, and playerSessions and isPaused stay as they were.
        if (!streamUrl.equals("")) {

            final Uri uri = Uri.parse(streamUrl);

            // This meter goes to the data source factory, while the player itself is built with
            // the shared singleton meter bdm.
            final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();

            // 1. Create a default TrackSelector

            final AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            final DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // 2. Create the player

            Context appContext = this.getApplicationContext();

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(appContext);

            DefaultLoadControl loadControl = new DefaultLoadControl();

            // The looper of the calling thread, or the main looper, becomes the player's
            // application looper, so the listener callbacks below run on it.
            Looper looper = Util.getCurrentOrMainLooper();
            Clock clock = Clock.DEFAULT;
            AnalyticsCollector analyticsCollector = new AnalyticsCollector(clock);
            DefaultBandwidthMeter bdm = DefaultBandwidthMeter.getSingletonInstance(appContext);

            player = new SimpleExoPlayer.Builder(appContext, renderersFactory, trackSelector, new DefaultMediaSourceFactory(appContext), loadControl, bdm, analyticsCollector).setClock(clock).setLooper(looper).build();

            String applicationName = ForegroundMusicService.class.getSimpleName();
            String applicationVersion = "?";
            try {
                final String packageName = this.getPackageName();
                applicationVersion = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // return default
            }
            // Gives a user agent of the form "ForegroundMusicService/<versionName> (Linux;Android
            // <release>) ExoPlayerLib/2.11.7", with "?" as the version when the package lookup
            // fails.
            String userAgent = applicationName + "/" + applicationVersion + " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.11.7";

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);

            // Plain case-sensitive suffix test: "live.m3u8" is treated as HLS, while "live.M3U8"
            // or "live.m3u8?x=1" take the progressive path.
            boolean ishls = streamUrl.endsWith(".m3u8");
            if (ishls) {

                HlsMediaSource.Factory factory1 = new HlsMediaSource.Factory(dataSourceFactory);
                HlsMediaSource videoSource = factory1.createMediaSource(MediaItem.fromUri(uri));
                player.prepare(videoSource);

            } else {
                final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                final DefaultLoadErrorHandlingPolicy customLoadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
                // Progressive streams use the default extractors, the default load-error policy
                // and the library's default loading check interval.
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(customLoadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES).createMediaSource(MediaItem.fromUri(uri));
                player.prepare(videoSource);
            }

            player.setPlayWhenReady(true);

            // The increment happens only after a player exists, so onStartCommand will not prepare
            // a second one. Pending error probes compare against this value.
            playerSessions = playerSessions + 1;
            isPaused = false;

            player.addListener(new Player.EventListener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // Reads the player's current state instead of the callback argument. Buffering
                    // with no network shows a toast and sends no broadcast. Buffering with a
                    // network reports buffering, and READY clears it. Idle and ended states leave
                    // the indicator unchanged.
                    if (player.getPlaybackState() == Player.STATE_BUFFERING) {

                        if (!isNetworkAvailable(ForegroundMusicService.this)) {

                            Toast.makeText(ForegroundMusicService.this.getApplicationContext(),
                                    ForegroundMusicService.this.getString(R.string.check_your_internet_connection),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            broadcastBufferingState(true);
                        }

                    } else if (player.getPlaybackState() == Player.STATE_READY) {

                        broadcastBufferingState(false);

                    }

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                    // pausePlayback stops the player on purpose, so errors that arrive while
                    // paused must not trigger a reload or an exit.
                    if (isPaused) {
                        return;
                    }

                    // With a network present, the stream URL is probed directly. Only HTTP 200
                    // reloads the station, and any other code or any exception ends the service.
                    // Without a network it reloads.
                    // The probe runs off the main thread, where a device refuses network calls,
                    // and its result is acted on back on the main thread, unless the user has
                    // paused, changed station or ended the service meanwhile.
                    if (isNetworkAvailable(ForegroundMusicService.this)) {
                        // Snapshot of the counter taken when the error arrived. A reload or
                        // station change before the probe finishes increments it, and the posted
                        // check then discards the stale result.
                        final int session = playerSessions;
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        new Thread(() -> {
                            boolean answers;
                            try {
                                URL url = new URL(streamUrl);
                                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                                // getResponseCode sends the request and waits for the status line,
                                // which is why this runs on a background thread. A timeout, DNS
                                // failure or malformed URL lands in the catch block as a failed
                                // probe.
                                int responseCode = huc.getResponseCode();
                                huc.disconnect();

                                answers = responseCode == HttpURLConnection.HTTP_OK;

                            } catch (Exception exception) {

                                answers = false;
                            }
                            final boolean reload = answers;
                            mainHandler.post(() -> {
                                if (isPaused || playerSessions != session) return;
                                if (reload) {

                                    reloadStation(ForegroundMusicService.this);

                                } else {

                                    exitService(ForegroundMusicService.this);

                                }
                            });
                        }).start();
                    } else {
                        reloadStation(ForegroundMusicService.this);
                    }
                }

                // The remaining overrides either do nothing or delegate to the interface's default
                // methods, so these events have no effect on the service.
                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Player.EventListener.super.onLoadingChanged(isLoading);
                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, int manifest) {
                    Player.EventListener.super.onTimelineChanged(timeline, manifest);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Player.EventListener.super.onRepeatModeChanged(repeatMode);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPositionDiscontinuity(int type) {

                }
            });

        }

    }

    /**
     * Static wrappers let receivers and the media-session callback drive the service through an
     * explicit instance.
     */
    public static void handleNext(ForegroundMusicService foregroundMusicService) {
        foregroundMusicService.playNextStation();
    }

    public static void handlePrevious(ForegroundMusicService foregroundMusicService) {
        foregroundMusicService.playPreviousStation();
    }

    public static void handlePause(ForegroundMusicService foregroundMusicService) {
        foregroundMusicService.pausePlayback();
    }

    /**
     * Registered for ACTION_AUDIO_BECOMING_NOISY, which the platform sends when audio output is
     * about to switch to the speaker, for example when headphones are unplugged. It pauses instead
     * of letting the stream play out loud.
     */
    public class AudioNoisyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                handlePause(ForegroundMusicService.this);
            }
        }
    }

    /**
     * Pauses only on a ringing call. Idle and off-hook states are ignored, so playback does not
     * resume after the call ends.
     */
    public class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                handlePause(ForegroundMusicService.this);
            }
        }
    }

    /**
     * Registers in order: the noisy-audio receiver, the call-state listener, then either a media
     * session (Lollipop and later) or a media-button receiver component. If a step throws, earlier
     * registrations stay in place and later ones are skipped.
     */
    public final void registerControls() {
        audioNoisyReceiver = new AudioNoisyReceiver();
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(audioNoisyReceiver, intentFilter);

        phoneCallListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaSessionCallback mediaSessionCallback = new MediaSessionCallback(this);

            mediaSession = new MediaSession(this, "MusicService");

            // Both flags make the session receive hardware media buttons and transport controls,
            // which it hands to MediaSessionCallback.
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(mediaSessionCallback);

            mediaSession.setActive(true);
        } else {
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

            mediaButtonReceiverName = new ComponentName(this, MediaButtonIntentReceiver.class);
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiverName);
        }
    }

    /**
     * Returns true only when an active network exists and reports both connected and available; a
     * null active network gives false.
     */
    public static boolean isNetworkAvailable(ForegroundMusicService foregroundMusicService) {

        ConnectivityManager connectivityManager = (ConnectivityManager) foregroundMusicService.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * Rebuilds playback for the current station after an error. It reads the four stored station
     * values, stops the old player, writes the same values back, prepares a new player from them,
     * reports the paused state and reposts the notification with the stored icon.
     */
    public static void reloadStation(ForegroundMusicService foregroundMusicService) {

        final String current_radio_station_icon_id = foregroundMusicService.preferences.getString("CURRENT_RADIO_STATION_ICON_ID", "");
        final String current_radio_station_name = foregroundMusicService.preferences.getString("CURRENT_RADIO_STATION_NAME", "");
        final String current_radio_station_url_address = foregroundMusicService.preferences.getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", "");
        final int selectedItemPositionInList = foregroundMusicService.preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", 0);

        if (foregroundMusicService.player != null) {
            foregroundMusicService.player.stop();
        }

        foregroundMusicService.preferences.edit().putString("CURRENT_RADIO_STATION_ICON_ID", current_radio_station_icon_id).apply();
        foregroundMusicService.preferences.edit().putString("CURRENT_RADIO_STATION_NAME", current_radio_station_name).apply();
        foregroundMusicService.preferences.edit().putString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", current_radio_station_url_address).apply();
        foregroundMusicService.preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", selectedItemPositionInList).apply();

        foregroundMusicService.preparePlayer();

        foregroundMusicService.broadcastPausedState();

        NotificationManager notificationManager = (NotificationManager) foregroundMusicService.getSystemService(Context.NOTIFICATION_SERVICE);

        foregroundMusicService.notification.contentView = foregroundMusicService.buildNotificationViews(current_radio_station_icon_id);

        if (notificationManager != null) {
            notificationManager.notify(1, foregroundMusicService.notification);
        }
    }

    /**
     * Acts only on the first key-down event, so held keys and key-up events are ignored. STOP
     * toggles like PLAY_PAUSE, PAUSE and PLAY act only when the state differs, and any other key
     * code does nothing.
     */
    public static void handleMediaKey(ForegroundMusicService foregroundMusicService, KeyEvent event, int action, int keycode) {
        if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                    if (isPaused) {
                        foregroundMusicService.resumePlayback();
                    } else {
                        foregroundMusicService.pausePlayback();
                    }

                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (!isPaused) {
                        foregroundMusicService.pausePlayback();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (isPaused) {
                        foregroundMusicService.resumePlayback();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    foregroundMusicService.playPreviousStation();
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    foregroundMusicService.playNextStation();
                    break;

            }
        }
    }

    /**
     * Pre-Lollipop path for media buttons: it acts only on those releases and when the
     * running-service check through n passes. Each message string maps to toggle, previous or
     * next; an unmatched message does nothing.
     */
    public BroadcastReceiver mediaButtonMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && n.isServiceRunning(ForegroundMusicService.class, ForegroundMusicService.this.getApplicationContext())) {

                switch (intent.getStringExtra("BROADCAST_BETWEEN_MEDIA_BUTTON_INTENT_RECEIVER_AND_FOREGROUND_MUSIC_SERVICE_WIRELESS_STATE_MESSAGE")) {
                    case "PLAY_OR_PAUSE_RADIO_STATION":

                        if (isPaused) {
                            resumePlayback();
                        } else {
                            pausePlayback();
                        }

                        break;

                    case "REWIND_RADIO_STATION":

                        ForegroundMusicService.handlePrevious(ForegroundMusicService.this);

                        break;

                    case "FAST_FORWARD_RADIO_STATION":

                        ForegroundMusicService.handleNext(ForegroundMusicService.this);

                        break;
                }

            }
        }

    };

    /**
     * Stops the player without rebuilding it and sets isPaused before the notification is rebuilt,
     * so the button shows the play icon. The stopped player also makes the error listener ignore
     * later failures.
     */
    public final void pausePlayback() {
        if (player != null) {
            player.stop();
        }
        isPaused = true;

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notification.contentView = buildNotificationViews("");

        if (notificationManager != null) {
            notificationManager.notify(1, notification);
        }

        broadcastPausedState();
    }

    /**
     * Clears the flag and prepares a new player from the stored URL, so the stream restarts from
     * the source instead of continuing from where it stopped.
     */
    public final void resumePlayback() {
        isPaused = false;
        preparePlayer();

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notification.contentView = buildNotificationViews("");

        if (notificationManager != null) {
            notificationManager.notify(1, notification);
        }

        broadcastPausedState();
    }

    /**
     * Stops the current player, stores the chosen station's icon, name, URL and position, then
     * prepares a new player from them. The notification is not updated here; callers rebuild it
     * with the station's icon.
     */
    public final void selectStation(RadioStation rs, int position) {

        if (player != null) {
            player.stop();
        }

        preferences.edit().putString("CURRENT_RADIO_STATION_ICON_ID", rs.iconId).apply();
        preferences.edit().putString("CURRENT_RADIO_STATION_NAME", rs.name).apply();
        preferences.edit().putString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", rs.urlAddress).apply();
        preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", position).apply();

        preparePlayer();

        broadcastPausedState();
    }

    /**
     * Builds the candidate list from favourites or from all stations, depending on the stored
     * flag, keeping names that contain MainActivity.searchQuery, ignoring case. It finds the
     * current station by case-insensitive name and selects the entry before it, wrapping to the
     * last one. Example with five stations: current at index 2 gives 1; current at 0 gives -1,
     * which wraps to 4; a current station not in the list also selects index 4.
     */
    public final void playPreviousStation() {

        final StationDatabase stationDatabase = new StationDatabase(this, preferences);

        final List<RadioStation> RADIO_STATIONS;

        if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
            RADIO_STATIONS = stationDatabase.getFavouriteStations();
        } else {
            RADIO_STATIONS = stationDatabase.getAllStations();
        }

        final List<RadioStation> radioStationList = new ArrayList<>();

        for (RadioStation rs : RADIO_STATIONS) {
            // An empty search query keeps every station, since any string contains "".
            if (rs.name.toUpperCase().contains(MainActivity.searchQuery.toUpperCase())) {
                radioStationList.add(rs);
            }
        }

        String selectedRadioStationStrName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

        boolean isListItemSelected = false;

        if (!selectedRadioStationStrName.equals("")) {

            for (int i = 0; i < radioStationList.size(); i++) {
                if (radioStationList.get(i).name.toUpperCase().equals(selectedRadioStationStrName.toUpperCase())) {

                    isListItemSelected = true;

                    // The index is stored and read back below, where -1 marks a current station
                    // that is missing from the filtered list.
                    preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();

                    break;
                }
            }
        }

        if (!isListItemSelected) {
            preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();
        }

        String selectedRadioStationStrIconID = "";

        if (radioStationList.size() > 0) {

            int selectedStationPositionInList = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

            if (selectedStationPositionInList != -1) {

                int position = selectedStationPositionInList - 1;

                if (radioStationList.size() > (position) && position >= 0) {

                    final RadioStation rs = radioStationList.get(position);
                    selectStation(rs, position);

                    selectedRadioStationStrIconID = rs.iconId;

                } else {
                    if (radioStationList.size() > 0) {

                        final RadioStation rs = radioStationList.get(radioStationList.size() - 1);
                        selectStation(rs, radioStationList.size() - 1);

                        selectedRadioStationStrIconID = rs.iconId;

                    }
                }

            } else {

                if (radioStationList.size() > 0) {

                    final RadioStation rs = radioStationList.get(radioStationList.size() - 1);
                    selectStation(rs, radioStationList.size() - 1);

                    selectedRadioStationStrIconID = rs.iconId;

                }
            }
        }

        // Runs even when the list is empty; the icon id is then "", so the notification falls back
        // to the stored icon.
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notification.contentView = buildNotificationViews(selectedRadioStationStrIconID);

        if (notificationManager != null) {
            notificationManager.notify(1, notification);
        }

    }

    /**
     * Same list building and lookup as playPreviousStation, but it steps forward and wraps to the
     * first station. Example with three stations: current at 1 gives 2; current at 2 gives 3,
     * which is not below the size 3, so it selects 0; a current station not in the list also
     * selects index 0.
     */
    public final void playNextStation() {

        final StationDatabase stationDatabase = new StationDatabase(this, preferences);

        final List<RadioStation> RADIO_STATIONS;

        if (preferences.getBoolean("SHARED_PREFERENCES_IS_FAVOURITE_STATIONS_SELECTED", false)) {
            RADIO_STATIONS = stationDatabase.getFavouriteStations();
        } else {
            RADIO_STATIONS = stationDatabase.getAllStations();
        }

        final List<RadioStation> radioStationList = new ArrayList<>();

        for (RadioStation rs : RADIO_STATIONS) {
            if (rs.name.toUpperCase().contains(MainActivity.searchQuery.toUpperCase())) {
                radioStationList.add(rs);
            }
        }

        String selectedRadioStationStrName = preferences.getString("CURRENT_RADIO_STATION_NAME", "");

        boolean isListItemSelected = false;

        if (!selectedRadioStationStrName.equals("")) {

            for (int i = 0; i < radioStationList.size(); i++) {
                if (radioStationList.get(i).name.toUpperCase().equals(selectedRadioStationStrName.toUpperCase())) {

                    isListItemSelected = true;

                    preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", i).apply();

                    break;
                }
            }
        }

        if (!isListItemSelected) {
            preferences.edit().putInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1).apply();
        }

        String selectedRadioStationStrIconID = "";

        if (radioStationList.size() > 0) {

            int selectedStationPositionInList = preferences.getInt("CURRENT_RADIO_STATION_POSITION_IN_LIST", -1);

            if (selectedStationPositionInList != -1) {

                int position = selectedStationPositionInList + 1;

                if (radioStationList.size() > (position)) {

                    final RadioStation rs = radioStationList.get(position);
                    selectStation(rs, position);

                    selectedRadioStationStrIconID = rs.iconId;

                } else {
                    if (radioStationList.size() > 0) {

                        final RadioStation rs = radioStationList.get(0);
                        selectStation(rs, 0);

                        selectedRadioStationStrIconID = rs.iconId;

                    }
                }

            } else {

                if (radioStationList.size() > 0) {

                    final RadioStation rs = radioStationList.get(0);
                    selectStation(rs, 0);

                    selectedRadioStationStrIconID = rs.iconId;

                }
            }
        }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notification.contentView = buildNotificationViews(selectedRadioStationStrIconID);

        if (notificationManager != null) {
            notificationManager.notify(1, notification);
        }

    }

    /**
     * Resets both static flags so the next start builds a player again, undoes the registrations
     * from onCreate and registerControls, then removes the foreground notification.
     */
    @Override
    public void onDestroy() {

        if (player != null) {
            player.stop();
        }

        playerSessions = 0;
        isPaused = false;

        unregisterReceiver(audioNoisyReceiver);

        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }

        // The pre-Lollipop media-button teardown also runs on later releases when mediaSession is
        // null, which happens when registerControls failed before creating the session.
        if (mediaSession == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (audioManager != null) {
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiverName);
            }

            LocalBroadcastManager.getInstance(ForegroundMusicService.this).unregisterReceiver(mediaButtonMessageReceiver);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.setActive(false);
                mediaSession.release();
            }
        }

        LocalBroadcastManager.getInstance(ForegroundMusicService.this).unregisterReceiver(stopMusicReceiver);

        final Intent selectedStationNameBroadcastIntent = new Intent("BROADCAST_BETWEEN_FOREGROUND_MUSIC_SERVICE_AND_STATION_VIEW_HOLDER");
        // The literal string "null" tells the station list that no station is playing any more.
        selectedStationNameBroadcastIntent.putExtra("BROADCAST_BETWEEN_FOREGROUND_MUSIC_SERVICE_AND_STATION_VIEW_HOLDER_SELECTED_STATION", "null");
        LocalBroadcastManager.getInstance(ForegroundMusicService.this).sendBroadcast(selectedStationNameBroadcastIntent);

        stopForeground(true);
    }

    /**
     * Sends the static isPaused value on the shared main-activity action; receivers tell this
     * intent apart from buffering updates by its extra key.
     */
    public final void broadcastPausedState() {

        final Intent playerStateIntent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE");
        playerStateIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_PAUSED", ForegroundMusicService.isPaused);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(playerStateIntent);

    }

    /**
     * Uses the same action as broadcastPausedState but a different extra, so each intent carries
     * either the paused or the buffering flag, never both.
     */
    public final void broadcastBufferingState(boolean isBuffering) {

        final Intent playerStateIntent = new Intent("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE");
        playerStateIntent.putExtra("BROADCAST_BETWEEN_MAIN_ACTIVITY_AND_MUSIC_SERVICE_IS_BUFFERING", isBuffering);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(playerStateIntent);

    }

}
