// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// Tells the listener that the SDK has started
public class qk2 implements Runnable {
    public ok2 a;
    public OnInitializationCompleteListener b;

    public qk2(ok2 manager, OnInitializationCompleteListener listener) {
        a = manager;
        b = listener;
    }

    @Override
    public void run() {
        b.onInitializationComplete(a.f);
    }
}
