package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches MainActivity, prints the rows of the station list and
 * saves a screenshot to target/screenshot.png. With -Dplay=NAME it taps that station first and
 * waits for its first song title.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        startApp();
        String play = System.getProperty("play", "");
        TextView song = activity.findViewById(R.id.layout_main_control_bar_tv_artist_and_song_name);
        if (!play.isEmpty()) {
            row(play).performClick();
            waitFor("a song title", () -> song.getText().toString().contains(" - "));
        }
        for (String name : shownStations()) System.out.println("Station row: " + name);
        System.out.println("Control bar: " + song.getText());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
