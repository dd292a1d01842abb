/*
 * Rewrites the proxied call's first argument in place: a String naming a plugin package becomes
 * the host context's package name before BaseHook handles the call.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public final class CallingPackageHook extends BaseHook {

    public CallingPackageHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        if (args != null && args.length > 0) {
            // A null or non-String first argument yields null here, which leaves args untouched.
            String pkgName = args[0] != null&&args[0] instanceof String ? (String) args[0] : null;
            if (pkgName != null && PluginManager.isPluginPackage(pkgName)) {
                // The change is made in the shared args array, so later handling sees the host
                // name.
                args[0] = context.getPackageName();
            }
        }
        return super.beforeInvoke(o, method, args);
    }
}
