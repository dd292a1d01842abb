/*
 * Rewrites the proxied call's first argument in place when it is a String naming a plugin package,
 * substituting the host context's package name, then hands the call to BaseHook.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public final class PackageNameArgHook extends BaseHook {
    public PackageNameArgHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        if (args != null && args.length > 0) {
            // instanceof already rejects null, so null and non-String arguments both give null and
            // leave args unchanged.
            String pkgName = args[0] != null && args[0] instanceof String ? (String) args[0] : null;
            if (pkgName != null && PluginManager.isPluginPackage(pkgName)) {
                args[0] = context.getPackageName();
            }
        }
        return super.beforeInvoke(o, method, args);
    }
}
