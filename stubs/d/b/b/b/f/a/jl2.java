// Stand-in for the mobile-ads SDK, which no registry here serves: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import d.b.b.b.a.o;

// The request configuration in the form the manager takes
public class jl2 {
    public o a;

    public jl2(o configuration) {
        a = configuration;
    }
}
