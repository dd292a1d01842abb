/*
 * Hooks the package manager used by this process. The single instance wraps the package manager
 * held by ActivityThreadHelper, with PackageManagerHookHandle as its handle. installHook stores
 * the wrapped object back through ActivityThreadHelper. syncPackageManager copies the
 * ActivityThread's sPackageManager into the mPM field of a Context's PackageManager, so a
 * PackageManager obtained earlier can be pointed at the current value.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.hook.ActivityThreadHelper;
import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.handle.packagemanager.PackageManagerHookHandle;

public class PackageContextHelper extends BaseHook {
    private static PackageContextHelper instance = null;

    /**
     * The target is read once, when the first instance is built.
     */
    private PackageContextHelper(Context base) {
        super(ActivityThreadHelper.getPackageManager(), base);
    }

    private static PackageContextHelper getInstance(Context base) {
        if (instance == null) {
            synchronized (PackageContextHelper.class) {
                if (instance == null) {
                    instance = new PackageContextHelper(base);
                }
            }
        }
        return instance;
    }

    @Override
    protected final BaseHookHandle createProxy(Context context) {
        return new PackageManagerHookHandle(context);
    }

    public static void installHook(Context context) {
        PackageContextHelper packageContextHelper = getInstance(context);
        ActivityThreadHelper.setPackageManager(wrapBinder(packageContextHelper.getTarget(), packageContextHelper));
    }

    /**
     * Writes only when the two references differ. Any reflection failure is printed and otherwise
     * ignored, which leaves mPM unchanged.
     */
    public static void syncPackageManager(Context context) {
        try {
            Object packageManager = ReflectionHelper.on(ActivityThreadHelper.getActivityThread()).getFieldValue("sPackageManager");
            PackageManager pkm = context.getPackageManager();
            if (ReflectionHelper.on(pkm).getFieldValue("mPM") != packageManager) {
                ReflectionHelper.on(pkm).set("mPM", packageManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
