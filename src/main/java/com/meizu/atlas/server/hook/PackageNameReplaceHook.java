/*
 * Swaps a first-argument String that names a plugin package for the host context's package name,
 * editing args in place, and then defers to BaseHook.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public final class PackageNameReplaceHook extends BaseHook {
    public PackageNameReplaceHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        if (args != null && args.length > 0 && args[0] instanceof String) {
            String pkgName = (String) args[0];
            if (PluginManager.isPluginPackage(pkgName)) {
                // Non-plugin names and non-String first arguments pass through to BaseHook
                // unchanged.
                args[0] = context.getPackageName();
            }
        }
        return super.beforeInvoke(o, method, args);
    }
}
