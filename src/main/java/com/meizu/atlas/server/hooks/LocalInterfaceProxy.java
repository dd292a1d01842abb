/*
 * A hook handle that registers a single handler, for queryLocalInterface. Through
 * LocalInterfaceHandler it answers with target when the real call returns null.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;

import com.meizu.atlas.server.BaseHookHandle;

final class LocalInterfaceProxy extends BaseHookHandle {
    Object target;
    LocalInterfaceProxy(Context context, Object target) {
        super(context);
        this.target = target;
    }

    @Override protected final void registerHandlers() {
        methodHandlers.put("queryLocalInterface",
                new LocalInterfaceHandler(this, hostContext));
    }
}
