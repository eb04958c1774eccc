// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        // Adds the extras of a mediation adapter
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
