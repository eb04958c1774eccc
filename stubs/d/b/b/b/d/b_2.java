// Stand-in for the mobile-ads SDK, which no registry here serves: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.d;

// Wraps an object to hand it to the SDK
public class b_2<T> {
    public T a;

    public b_2(T object) {
        a = object;
    }
}
