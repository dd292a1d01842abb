/*
 * Answers a proxied call whose first argument names a plugin package and whose second is numeric
 * with the plugin's ApplicationInfo. It sets that as the faked result and returns true. Other
 * calls, and a null lookup, go to BaseHook.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public final class ApplicationInfoHook extends BaseHook {
    public ApplicationInfoHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        boolean reject = false;
        if (args != null && args.length >= 2 && args[0] instanceof String && args[1] instanceof Number) {
            String pkgName = (String) args[0];
            if (PluginManager.isPluginPackage(pkgName)) {
                int flag = ((Number) args[1]).intValue();
                // Only the flags reach the lookup, not the package name, so the answer does not
                // depend on which plugin package name was asked for.
                ApplicationInfo info = PluginManager.getInstance().packageManager.getApplicationInfo(flag);
                if (info != null) {
                    reject = true;
                    setFakedResult(info);
                }
            }
        }
        return reject ? reject : super.beforeInvoke(o, method, args);
    }
}
