// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import android.content.Context;

// Runs the SDK's start
public class nk2 implements Runnable {
    public nk2(ok2 manager, Context context) {
    }

    @Override
    public void run() {
    }
}
