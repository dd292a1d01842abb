/*
 * Fills the handler map for the input method service: six call names each get their own NoopHook,
 * which a BaseHook proxy over the service runs through doHookInner instead of calling the service
 * directly.
 */
package com.meizu.atlas.server.handle.inputmethod;

import android.content.Context;

import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.hook.NoopHook;

/**
 * The input method methods pass through: none names a package first.
 */
public class InputMethodHookHandle extends BaseHookHandle {

    public InputMethodHookHandle(Context context) {
        super(context);
    }

    @Override
    protected void registerHandlers() {
        // Lookup is by method name only, so every overload of a name shares the same hook.
        methodHandlers.put("addClient", new NoopHook(hostContext));
        methodHandlers.put("getInputMethodList", new NoopHook(hostContext));
        methodHandlers.put("getEnabledInputMethodList", new NoopHook(hostContext));
        methodHandlers.put("showSoftInput", new NoopHook(hostContext));
        methodHandlers.put("hideSoftInput", new NoopHook(hostContext));
        methodHandlers.put("startInputOrWindowGainedFocus", new NoopHook(hostContext));
    }
}
