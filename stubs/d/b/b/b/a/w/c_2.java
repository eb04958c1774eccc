// Stand-in for the mobile-ads SDK, which no registry here serves: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.a.w;

// Told when the SDK has initialised
public interface c_2 {
    void a(Object status);
}
