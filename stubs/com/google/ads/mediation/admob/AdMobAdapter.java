// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package com.google.ads.mediation.admob;

// The mediation adapter whose class names the extras of an ad request
public class AdMobAdapter {
}
