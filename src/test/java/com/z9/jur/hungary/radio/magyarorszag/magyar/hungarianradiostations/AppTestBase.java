package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity.MainActivity;
import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service.ForegroundMusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The device's part under Robolectric: a service that the app starts is created with the app's
 * intent and listed as running in the ActivityManager, which n.isServiceRunning reads, until it is
 * stopped or stops itself; a stopped one is destroyed.
 * AsyncTasks run after that, one at a time, as AsyncTask.execute runs them on a device. The
 * device's MP3 decoder turns each frame of the stand-in's silent streams into 1152 silent samples.
 * A device refuses network calls on the main thread, and so do the tests' http connections.
 * The stand-in servers of stubs/ run beside the tests (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.CopiedPendingIntent.class, AppTestBase.SelfStoppedService.class})
public abstract class AppTestBase {

    // A device keeps a copy of the intent that a PendingIntent is made from; Robolectric keeps the
    // object itself, which the app goes on to change for its next PendingIntent
    @Implements(PendingIntent.class)
    public static class CopiedPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
            return ShadowPendingIntent.getService(context, requestCode, new Intent(intent), flags);
        }
    }

    // A device takes a service off its running services as soon as the service calls stopSelf,
    // before the broadcasts that it sent just before are delivered
    @Implements(Service.class)
    public static class SelfStoppedService extends ShadowService {
        @RealObject
        public Service self;

        @Implementation
        protected void stopSelf() {
            super.stopSelf();
            ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
            running.removeIf(info -> info.service.getClassName().equals(self.getClass().getName()));
            shadowOf(manager).setServices(running);
        }
    }

    static {
        try {
            // Made before the factory, this URL keeps the JVM's own http handler, which others use
            URL defaultHandler = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (Looper.getMainLooper().isCurrentThread()) throw new NetworkOnMainThreadException();
                    return new URL(defaultHandler, url.toString()).openConnection();
                }
            });
        } catch (MalformedURLException e) {
            throw new AssertionError(e);
        }
    }

    public static final Path UPDATE_FOLDER = Paths.get(System.getProperty("stub.dir", "target/update-server"));
    public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    public MainActivity activity;
    public org.robolectric.android.controller.ActivityController<MainActivity> controller;
    public final List<Runnable> pendingTasks = new ArrayList<>();
    public final ExecutorService taskThread = Executors.newSingleThreadExecutor();

    @Before
    public void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(pendingTasks::add);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 1)).build()).build());
        ShadowMediaCodec.addDecoder("mp3.decoder", new ShadowMediaCodec.CodecConfig(4096, 2304, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[2304]);
        }));
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public SharedPreferences preferences() {
        return app().getSharedPreferences("HungarianRadioOnline_v2", Context.MODE_PRIVATE);
    }

    public MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        pendingTasks.forEach(taskThread::execute);
        pendingTasks.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Idles the main looper in steps of 20 ms of real time until the condition holds
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, 0, condition);
    }

    // The same, moving the device's clock on by clockStep in each step. Robolectric's audio
    // output takes what it is given at once, so a stream plays faster than its clock and
    // rebuffers while the clock moves: tests of playback leave it still.
    public void waitFor(String what, long clockStep, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockStep));
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    public void runServices() {
        ShadowApplication shadowApp = shadowOf(app());
        for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; )
            stop(intent.getComponent().getClassName());
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (services.containsKey(name)) {
                services.get(name).withIntent(intent).startCommand(0, 2);
            } else {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    services.put(name, Robolectric.buildService(type, intent));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                listRunning();
                services.get(name).create().startCommand(0, 1);
            }
        }
        for (String name : new ArrayList<>(services.keySet()))
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) stop(name);
    }

    public void stop(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        listRunning();
        if (controller != null) controller.destroy();
    }

    public void listRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) continue;
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    public ForegroundMusicService service() {
        return service(ForegroundMusicService.class);
    }

    public int playPauseIcon() {
        return shadowOf(activity.playPauseButton.getDrawable()).getCreatedFromResId();
    }

    public List<String> shownStations() {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.activity_main_rv_radio_stations_list);
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.row_station_tv_station_name)).getText().toString());
        return names;
    }

    public View row(String name) {
        RecyclerView list = activity.findViewById(R.id.activity_main_rv_radio_stations_list);
        int index = shownStations().indexOf(name);
        if (index < 0) throw new AssertionError("No row " + name);
        return list.getChildAt(index);
    }

    public void touchStar(String station) {
        touchStar(station, android.view.MotionEvent.ACTION_UP);
    }

    // A touch that ends in endAction: ACTION_UP, or ACTION_CANCEL when the list takes it over
    public void touchStar(String station, int endAction) {
        View star = row(station).findViewById(R.id.row_station_iv_favourite_star);
        star.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        star.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, endAction, 0, 0, 0));
        idle();
    }

    public boolean registered(BroadcastReceiver receiver) {
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app()), "mReceivers");
        return receivers.containsKey(receiver);
    }

    // Lets the AsyncTasks executed so far finish, then delivers their results
    public void finishTasks() throws Exception {
        idle();
        taskThread.submit(() -> { }).get();
        idle();
    }

    // Picks a menu item as a user does, through the toolbar's menu
    public void pickMenuItem(int id) {
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.activity_main_toolbar_menu)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public void writeUpdateFile(String name, String content) throws Exception {
        Files.write(UPDATE_FOLDER.resolve(name), content.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServices() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        for (String name : new ArrayList<>(services.keySet())) stop(name);
        taskThread.shutdown();
        writeUpdateFile("app_version.txt", "1\n");
        Files.copy(Paths.get("src/main/assets/hungarian_radio_stations.json"), UPDATE_FOLDER.resolve("stations.json"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
