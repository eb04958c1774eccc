// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

// An interstitial ad
public class InterstitialAd {

    public String adUnitId;

    public InterstitialAd(Context context) {
    }

    // Sets the ad unit id
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Loads an ad
    public void loadAd(AdRequest request) {
    }

    // Whether an ad has loaded
    public boolean isLoaded() {
        return false;
    }

    // Shows the loaded ad
    public void show() {
    }
}
