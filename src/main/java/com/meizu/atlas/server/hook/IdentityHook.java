/*
 * Overrides beforeInvoke only to pass the same arguments straight to BaseHook, so each call
 * behaves exactly as under BaseHook's default.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;

import com.meizu.atlas.server.BaseHook;

import java.lang.reflect.Method;

public final class IdentityHook extends BaseHook {
    public IdentityHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException {
        return super.beforeInvoke(o, method, args);
    }
}
