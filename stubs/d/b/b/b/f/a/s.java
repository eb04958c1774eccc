// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import android.content.Context;

// The SDK's flags
public class s {
    // Whether the SDK's initialisation is available
    public static i<Boolean> v2 = new i<>(true);

    public static void a(Context context) {
    }
}
