package com.meizu.atlas.server;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Both halves of a hook. Made with a context, it is the handler of one method (the rules in
 * server.hook). Made with an original service object, it is the invocation handler of a proxy
 * that wrapBinder puts in the service's place: each call goes to the handler that createProxy's
 * handle holds for the method, or straight to the original.
 */
public class BaseHook extends HookedMethodHandler implements InvocationHandler {

    private Object target;
    protected BaseHookHandle hookHandle;

    public BaseHook(Context context) {
        super(context);
    }

    public BaseHook(Object target, Context context) {
        this(context);
        this.target = target;
        // createProxy runs inside this constructor, so a subclass override sees its own fields
        // still unset.
        this.hookHandle = createProxy(context);
    }

    protected BaseHookHandle createProxy(Context context) {
        // Returning null means no method is handled, and every call goes straight to target.
        return null;
    }

    public Object getTarget() {
        return target;
    }

    /** A proxy with every interface of target's class, whose calls go to hook; null for no target. */
    public static Object wrapBinder(Object target, BaseHook hook) {
        if (target == null) {
            return null;
        }
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        // Superclass interfaces are included. The set keeps first-seen order and drops duplicates,
        // which Proxy would reject.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        // The target's class loader must be able to see every collected interface.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), hook);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Handlers are found by method name only, so all overloads of a method share one handler.
        HookedMethodHandler handler = hookHandle == null ? null : hookHandle.getHookedMethodHandler(method);
        if (handler != null) {
            return handler.doHookInner(target, method, args);
        }
        try {
            method.setAccessible(true);
            // equals, hashCode and toString also arrive here, and they reach target unless a
            // handler has their name.
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The target's own exception is rethrown. A checked one that the interface does not
            // declare reaches the caller as UndeclaredThrowableException.
            throw e.getCause();
        }
    }
}
