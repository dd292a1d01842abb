/*
 * A BaseHook whose handle is a LocalInterfaceProxy built around the given interface object.
 * createProxy returns null, so the constructor is the only place the handle is set.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;

public final class HookProxy extends BaseHook {
    protected HookProxy(Object base, Context context, Object proxyInterface) {
        super(base, context);
        this.hookHandle = new LocalInterfaceProxy(context, proxyInterface);
    }

    @Override
    protected final BaseHookHandle createProxy(Context context) {
        return null;
    }
}
