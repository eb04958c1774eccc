// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import android.content.Context;

// The mediation adapters' loader
public class qa {
    public static qa b;

    public void b(Context context, String appId) {
    }
}
