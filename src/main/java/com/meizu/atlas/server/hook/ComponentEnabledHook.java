/*
 * Answers a proxied call whose first argument is a plugin ComponentName with the faked result 0
 * and returns true. For any other first argument, or no arguments, BaseHook decides.
 */
package com.meizu.atlas.server.hook;

import android.content.ComponentName;
import android.content.Context;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public final class ComponentEnabledHook extends BaseHook {
    public ComponentEnabledHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        boolean reject = false;
        if (args != null && args.length > 0 && args[0] instanceof ComponentName) {
            ComponentName component = (ComponentName) args[0];
            if (PluginManager.isPluginComponent(component)) {
                reject = true;
                // The boxed 0 is set regardless of any further arguments the call carries.
                setFakedResult(0);
            }
        }
        return reject ? reject : super.beforeInvoke(o, method, args);
    }
}
