/*
 * Short-circuits a proxied call whose first argument is a plugin package name. It sets the host
 * context's package name as the faked result and returns true. Every other call goes to BaseHook.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public final class PackageNameHook extends BaseHook {
    public PackageNameHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        boolean reject = false;
        // instanceof is false for null, so a null first argument skips the plugin check and
        // reaches BaseHook.
        if (args != null && args.length > 0 && args[0] instanceof String) {
            String pkgName = (String) args[0];
            if (PluginManager.isPluginPackage(pkgName)) {
                reject = true;
                setFakedResult(context.getPackageName());
            }
        }
        return reject ? reject : super.beforeInvoke(o, method, args);
    }
}
