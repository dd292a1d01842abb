package com.meizu.atlas.server;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The handlers of one hooked service, by method name; methods without one reach the service
 * unchanged.
 */
public abstract class BaseHookHandle {

    protected final Context hostContext;
    protected final Map<String, HookedMethodHandler> methodHandlers = new HashMap<String, HookedMethodHandler>();

    public BaseHookHandle(Context hostContext) {
        this.hostContext = hostContext;
        // This is called from the constructor before subclass fields are initialized, so
        // registerHandlers may rely only on hostContext and methodHandlers.
        registerHandlers();
    }

    protected abstract void registerHandlers();

    public HookedMethodHandler getHookedMethodHandler(Method method) {
        // Keyed by name alone: a later put with the same name replaces the earlier handler.
        return methodHandlers.get(method.getName());
    }
}
