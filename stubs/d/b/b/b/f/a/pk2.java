// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

// The initialisation status when the SDK starts without its manager
public class pk2 {
    public pk2(ok2 manager) {
    }
}
