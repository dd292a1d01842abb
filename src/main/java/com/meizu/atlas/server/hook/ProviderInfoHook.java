/*
 * Answers a proxied call whose first two arguments are a ComponentName and numeric flags with
 * ProviderInfo from the plugin package manager. A non-null answer becomes the faked result and the
 * method returns true. Otherwise BaseHook decides.
 */
package com.meizu.atlas.server.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public final class ProviderInfoHook extends BaseHook {
    public ProviderInfoHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        boolean reject = false;
        if (args != null && args.length >= 2 && args[0] instanceof ComponentName && args[1] instanceof Number) {
            ComponentName component = (ComponentName) args[0];
            int flags = ((Number) args[1]).intValue();
            // No plugin check precedes the lookup; a null answer is what sends the call on to
            // BaseHook.
            ProviderInfo info = PluginManager.getInstance().packageManager.getProviderInfo(component, flags);
            if (info != null) {
                reject = true;
                setFakedResult(info);
            }
        }
        return reject ? reject : super.beforeInvoke(o, method, args);
    }
}
