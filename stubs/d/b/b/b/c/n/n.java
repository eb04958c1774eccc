// Stand-in for the mobile-ads SDK's utility class: isServiceRunning really tells whether a service
// is running; the others log.
package d.b.b.b.c.n;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class n {

    // Whether the service of this class is running, by the ActivityManager's running services
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(info.service.getClassName())) return true;
        return false;
    }

    public static void U2(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }

    public static void q3(String message) {
        Log.i("Ads", message);
    }

    public static void a3(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
