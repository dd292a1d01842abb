/*
 * Fills the handler map for the search service: five query names each get their own
 * PassThroughHook, run by a BaseHook proxy through doHookInner.
 */
package com.meizu.atlas.server.handle.search;

import android.content.Context;

import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.hook.PassThroughHook;

/**
 * The search methods pass through: none names a package first.
 */
public class SearchHookHandle extends BaseHookHandle {

    public SearchHookHandle(Context context) {
        super(context);
    }

    @Override
    protected void registerHandlers() {
        // Names without an entry also reach the service, but through invoke's direct call rather
        // than doHookInner.
        methodHandlers.put("getSearchableInfo", new PassThroughHook(hostContext));
        methodHandlers.put("getSearchablesInGlobalSearch", new PassThroughHook(hostContext));
        methodHandlers.put("getGlobalSearchActivities", new PassThroughHook(hostContext));
        methodHandlers.put("getGlobalSearchActivity", new PassThroughHook(hostContext));
        methodHandlers.put("getWebSearchActivity", new PassThroughHook(hostContext));
    }
}
