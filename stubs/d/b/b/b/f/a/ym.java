// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import android.os.Handler;
import android.os.Looper;

// The main thread's handler
public class ym {
    public static Handler b = new Handler(Looper.getMainLooper());
}
