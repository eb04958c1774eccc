// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import com.google.android.gms.ads.RequestConfiguration;

// The request configuration in the form the manager takes
public class jl2 {
    public RequestConfiguration a;

    public jl2(RequestConfiguration configuration) {
        a = configuration;
    }
}
