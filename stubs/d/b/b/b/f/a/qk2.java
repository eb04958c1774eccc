// Stand-in for the mobile-ads SDK, which no registry here serves: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import d.b.b.b.a.w.c_2;

// Tells the listener that the SDK has started
public class qk2 implements Runnable {
    public ok2 a;
    public c_2 b;

    public qk2(ok2 manager, c_2 listener) {
        a = manager;
        b = listener;
    }

    @Override
    public void run() {
        b.a(a.f);
    }
}
