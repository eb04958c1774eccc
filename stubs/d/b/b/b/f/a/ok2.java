// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import android.content.Context;

import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// The SDK's settings, one per process
public class ok2 {
    public static ok2 d;
    public final Object a_4 = new Object();
    public boolean c;
    public fj2 b;
    public RequestConfiguration e = new RequestConfiguration();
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
        public OnInitializationCompleteListener a;

        public a(OnInitializationCompleteListener listener, Object unused) {
            a = listener;
        }
    }
}
