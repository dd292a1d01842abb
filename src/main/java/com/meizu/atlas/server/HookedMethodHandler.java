package com.meizu.atlas.server;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles one hooked method: beforeInvoke may answer the call itself (return true after
 * setFakedResult) or change the arguments; otherwise the call reaches the original object, and
 * afterInvoke, by default onInvoke, sees its result and may replace it with setFakedResult.
 */
public class HookedMethodHandler {

    protected final Context context;
    private Object fakedResult;
    private boolean useFakedResult;

    public HookedMethodHandler(Context context) {
        this.context = context;
    }

    /**
     * synchronized because the faked result is per-call state kept in fields, so one handler
     * serves one call at a time.
     */
    public synchronized Object doHookInner(Object receiver, Method method, Object[] args) throws Throwable {
        // Cleared first so that a faked result from the previous call never carries into this one.
        useFakedResult = false;
        fakedResult = null;
        Object result = null;
        if (!beforeInvoke(receiver, method, args)) {
            try {
                // When beforeInvoke returns true, the original is skipped and result stays null
                // unless setFakedResult ran.
                result = method.invoke(receiver, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        // This also runs when beforeInvoke answered the call, with result null, but not when the
        // original threw.
        afterInvoke(receiver, method, args, result);
        return useFakedResult ? fakedResult : result;
    }

    /** Returns true when the call is answered here and must not reach the original. */
    protected boolean beforeInvoke(Object receiver, Method method, Object[] args) throws ClassNotFoundException {
        return false;
    }

    protected void afterInvoke(Object receiver, Method method, Object[] args, Object result) {
        onInvoke(receiver, method, args, result);
    }

    protected void onInvoke(Object receiver, Method method, Object[] args, Object result) {
    }

    public void setFakedResult(Object result) {
        fakedResult = result;
        useFakedResult = true;
    }
}
