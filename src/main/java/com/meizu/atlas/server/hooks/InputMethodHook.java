/*
 * Swaps the input method service seen by this process for a proxy. getInstance lazily builds one
 * shared hook around the IInputMethodManager interface made from the ServiceManager binder, and
 * createProxy supplies InputMethodHookHandle as its handle. installHook wraps that interface and
 * replaces the "input_method" entry of ServiceManager.sCache with a HookProxy-wrapped binder. It
 * then sets the wrapped interface into the InputMethodManager's mService field.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;
import android.os.IBinder;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.handle.inputmethod.InputMethodHookHandle;

import java.util.Map;

public class InputMethodHook extends BaseHook {
    private static InputMethodHook instance = null;

    /**
     * Double-checked lazy creation. Only the first Context passed in is kept; later calls reuse
     * the instance whatever context they give.
     */
    private static InputMethodHook getInstance(Context context) {
        if (instance == null) {
            synchronized (InputMethodHook.class) {
                if (instance == null) {
                    IBinder inputMethodBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                            .call("getService", "input_method")
                            .get();


                    Object instanceStub = ReflectionHelper.onClass("com.android.internal.view.IInputMethodManager$Stub").
                            call("asInterface", inputMethodBinder).get();
                    instance = new InputMethodHook(instanceStub, context);
                }

            }
        }
        return instance;
    }

    @Override
    protected final BaseHookHandle createProxy(Context context) {
        return new InputMethodHookHandle(context);
    }

    private InputMethodHook(Object inputMethod, Context context) {
        super(inputMethod, context);
    }

    public static void installHook(Context context) {
        InputMethodHook inputMethodHook = getInstance(context);
        Object proxyInterface = wrapBinder(inputMethodHook.getTarget(), inputMethodHook);
        Object mCache = ReflectionHelper.onClass("android.os.ServiceManager").getFieldValue("sCache");
        if(mCache instanceof Map) {
            Map<String, IBinder> cache = (Map<String, IBinder>) mCache;
            // The entry is dropped before getService so the lookup fetches the binder again rather
            // than handing back the cached entry.
            cache.remove("input_method");

            IBinder originBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                    .call("getService", "input_method").get();
            // When no binder comes back, the entry stays removed and nothing is put back.
            if(originBinder!=null) {
                cache.put("input_method", (IBinder) wrapBinder(originBinder,
                        new HookProxy(originBinder, context, proxyInterface)));
            }
        }
        // InputMethodManager keeps its own service reference, so that field is replaced as well.
        // This step runs even when sCache is not a Map.
        Object inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        ReflectionHelper.on(inputMethodManager).set("mService", proxyInterface);
    }
}
