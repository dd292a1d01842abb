package standin;

import android.app.ActivityThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for one behaviour of the device's ActivityThread that Robolectric leaves out:
 * getPackageManager() answers with sPackageManager once the app has set it (as a package-manager
 * hook does), and with Robolectric's package manager before that.
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class ShadowDeviceActivityThread extends ShadowActivityThread {

    @Implementation
    public static Object getPackageManager() {
        Object set = ReflectionHelpers.getStaticField(ActivityThread.class, "sPackageManager");
        // Unlike Android, which stores the fetched manager in sPackageManager, this stub never
        // caches its fallback.
        return set != null ? set : ShadowActivityThread.getPackageManager();
    }
}
