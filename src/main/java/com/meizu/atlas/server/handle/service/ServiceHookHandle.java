package com.meizu.atlas.server.handle.service;

import android.content.Context;

import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.hook.PackageNameReplaceHook;

/**
 * A service wrapped with ServiceHook: a plugin package name given first is replaced by the host's.
 */
public class ServiceHookHandle extends BaseHookHandle {

    public ServiceHookHandle(Context context) {
        super(context);
    }

    @Override
    protected void registerHandlers() {
        // Only getPackageInfo is handled; every other method of the wrapped service reaches it
        // unchanged.
        methodHandlers.put("getPackageInfo", new PackageNameReplaceHook(hostContext));
    }
}
