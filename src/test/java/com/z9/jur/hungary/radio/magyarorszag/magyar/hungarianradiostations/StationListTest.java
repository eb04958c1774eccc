package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class StationListTest extends AppTestBase {

    @Test
    public void mainActivityListsTheBundledStations() {
        startApp();
        assertEquals(Arrays.asList("Duna Rádió", "Tisza Rádió", "Balaton FM", "Balaton Jazz", "Alföld Rádió", "Mátra Rádió"), shownStations());
    }
}
