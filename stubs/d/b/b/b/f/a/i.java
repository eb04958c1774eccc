// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

// A flag with its value
public class i<T> {
    public T a;

    public i(T value) {
        a = value;
    }
}
