// Stand-in for the mobile-ads SDK, which no registry here serves: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.a;

// The request configuration; -1 leaves a setting unset
public class o {
    public int a = -1;
    public int b = -1;
}
