// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package com.google.android.gms.dynamic;

// Wraps an object to hand it to the SDK
public class ObjectWrapper<T> {
    public T a;

    public ObjectWrapper(T object) {
        a = object;
    }
}
