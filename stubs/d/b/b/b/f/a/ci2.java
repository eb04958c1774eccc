// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

// The SDK's client settings; f reads flags
public class ci2 {
    public static ci2 j = new ci2();
    public Flags f = new Flags();

    public static class Flags {
        public <T> T a(i<T> flag) {
            return flag.a;
        }
    }
}
