/*
 * Taps a station and waits, through the base class's waitFor, for the control bar to show one
 * title and then the next, so titles must be updated as the stream changes and not only set once.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import org.junit.Test;

public class SongTitleTest extends AppTestBase {

    @Test
    public void theControlBarShowsTheStreamsTitlesAsTheyChange() throws Exception {
        startApp();
        row("Duna Rádió").performClick();
        waitFor("the first title", () -> activity.artistAndSongText.getText().toString().equals("Kék Madár - Hajnali dal"));
        waitFor("the next title", () -> activity.artistAndSongText.getText().toString().equals("Tóparti Zenekar - Nyári este"));
    }
}
