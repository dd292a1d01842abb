/*
 * Answers a proxied call whose first two arguments are a ComponentName and a numeric flags value
 * with ActivityInfo from the plugin package manager. A non-null answer is set as the faked result
 * and the method returns true. Otherwise BaseHook decides.
 */
package com.meizu.atlas.server.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public final class ActivityInfoHook extends BaseHook {
    public ActivityInfoHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        boolean reject = false;
        if (args != null && args.length >= 2 && args[0] instanceof ComponentName && args[1] instanceof Number) {
            ComponentName component = (ComponentName) args[0];
            int flags = ((Number) args[1]).intValue();
            // No plugin-package check is made first. The plugin package manager is asked for every
            // component, and a null answer leaves the call to BaseHook.
            ActivityInfo info = PluginManager.getInstance().packageManager.getActivityInfo(component, flags);
            if (info != null) {
                setFakedResult(info);
                reject = true;
            }
        }
        return reject ? reject : super.beforeInvoke(o, method, args);
    }
}
