package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches MainActivity, prints the rows of the station list and
 * saves a screenshot to target/screenshot.png. With -Dplay=NAME it taps that station first and
 * waits until it plays or its service ends, then for its first song title where its stream has
 * titles (ICY streams; HLS streams carry none).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        startApp();
        String play = System.getProperty("play", "");
        TextView station = activity.findViewById(R.id.layout_main_control_bar_tv_radio_station_name);
        TextView song = activity.findViewById(R.id.layout_main_control_bar_tv_artist_and_song_name);
        if (!play.isEmpty()) {
            row(play).performClick();
            idle();
            boolean hls = preferences().getString("CURRENT_RADIO_STATION_URL_ADDRESS_ID", "").endsWith(".m3u8");
            // HLS streams and the off-air retries move on as the clock moves; an ICY stream plays
            // with the clock still once it has loaded (see AppTestBase.waitFor) and shows its titles
            waitFor("the station to load or its service to end", 20, () -> service() == null || service().player.getTotalBufferedDuration() > 0);
            if (service() != null) waitFor("the station to play", hls ? 20 : 0, () -> service().player.getPlaybackState() == Player.STATE_READY);
            if (service() != null && !hls)
                waitFor("a song title", () -> song.getText().toString().contains(" - "));
        }
        for (String name : shownStations()) System.out.println("Station row: " + name);
        System.out.println("Control bar: " + station.getText() + " | " + song.getText() + " | "
                + activity.getResources().getResourceEntryName(playPauseIcon()));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
