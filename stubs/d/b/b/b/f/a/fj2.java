// Stand-in for the mobile-ads SDK: only the members that MainActivity calls; no ad ever loads.
package d.b.b.b.f.a;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

// The SDK's manager, a remote interface on a device
public class fj2 {
    public void T1(ok2.a listener) throws RemoteException {
    }

    public void d2(va adapterCreator) throws RemoteException {
    }

    public void I0() throws RemoteException {
    }

    public void f7(String appId, ObjectWrapper<?> runnable) throws RemoteException {
    }

    public void M6(jl2 configuration) throws RemoteException {
    }
}
