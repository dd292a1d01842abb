package com.meizu.atlas.server.hooks;

import android.content.Context;

import com.meizu.atlas.server.HookedMethodHandler;

import java.lang.reflect.Method;

final class LocalInterfaceHandler extends HookedMethodHandler{
    private LocalInterfaceProxy owner;

    public LocalInterfaceHandler(LocalInterfaceProxy owner, Context hostContext) {
        super(hostContext);
        this.owner = owner;
    }

    /**
     * The result is faked only when the call returned null and a target exists. Otherwise nothing
     * is set, so an existing answer is kept.
     */
    @Override protected final void onInvoke(Object thisObject, Method method, Object[] args,
                                          Object result) {
        if(result==null&&owner.target!=null) {
            setFakedResult(owner.target);
        }
    }
}
