// Stand-in for the mobile-ads SDK, which no registry here serves: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.a;

import android.os.Bundle;

// An ad request
public class e {

    public static class a {
        // Adds the extras of a mediation adapter
        public a a(Class<?> adapter, Bundle extras) {
            return this;
        }

        public e b() {
            return new e();
        }
    }
}
