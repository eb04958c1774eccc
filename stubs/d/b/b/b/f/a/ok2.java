// Stand-in for the mobile-ads SDK, which no registry here serves: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import android.content.Context;

import d.b.b.b.a.o;
import d.b.b.b.a.w.c_2;

// The SDK's settings, one per process
public class ok2 {
    public static ok2 d;
    public final Object a_4 = new Object();
    public boolean c;
    public fj2 b;
    public o e = new o();
    public pk2 f;

    public static ok2 c() {
        if (d == null) d = new ok2();
        return d;
    }

    // Makes the manager
    public void b(Context context) {
        if (b == null) b = new fj2();
    }

    // The SDK's version
    public String a() {
        return "0";
    }

    // Hands the initialisation status on to the listener
    public class a {
        public c_2 a;

        public a(c_2 listener, Object unused) {
            a = listener;
        }
    }
}
