/*
 * Answers a proxied call whose first two arguments are a ComponentName and numeric flags with
 * ServiceInfo from the plugin package manager. A non-null answer becomes the faked result and the
 * method returns true. Otherwise BaseHook decides.
 */
package com.meizu.atlas.server.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public final class ServiceInfoHook extends BaseHook {
    public ServiceInfoHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        boolean reject = false;
        if (args != null && args.length >= 2 && args[0] instanceof ComponentName && args[1] instanceof Number) {
            ComponentName component = (ComponentName) args[0];
            int flags = ((Number) args[1]).intValue();
            // When the plugin package manager is null, the lookup is skipped and the call goes
            // straight to BaseHook instead of failing on the null reference.
            if (PluginManager.getInstance().packageManager != null ) {
                ServiceInfo info = PluginManager.getInstance().packageManager.getServiceInfo(component, flags);
                if (info != null) {
                    setFakedResult(info);
                    reject = true;
                }
            }
        }
        return reject ? reject : super.beforeInvoke(o, method, args);
    }
}
