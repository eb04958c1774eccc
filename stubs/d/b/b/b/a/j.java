// Stand-in for the mobile-ads SDK, which no registry here serves: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.a;

import android.content.Context;

// An interstitial ad
public class j {

    public String adUnitId;

    public j(Context context) {
    }

    // Sets the ad unit id
    public void c(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Loads an ad
    public void b(e request) {
    }

    // Whether an ad has loaded
    public boolean a() {
        return false;
    }

    // Shows the loaded ad
    public void e() {
    }
}
