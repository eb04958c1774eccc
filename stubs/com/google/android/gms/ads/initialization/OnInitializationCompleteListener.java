// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package com.google.android.gms.ads.initialization;

// Told when the SDK has initialised
public interface OnInitializationCompleteListener {
    void onInitializationComplete(Object status);
}
