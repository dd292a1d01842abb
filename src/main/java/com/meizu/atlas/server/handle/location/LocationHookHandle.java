/*
 * Fills the handler map for the location service: seven call names, each with its own hook
 * instance drawn from three hook classes, which a BaseHook proxy runs through doHookInner instead
 * of calling the service directly.
 */
package com.meizu.atlas.server.handle.location;

import android.content.Context;

import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.hook.EmptyHook;
import com.meizu.atlas.server.hook.EmptyHookAlt;
import com.meizu.atlas.server.hook.IdentityHook;

/**
 * The location methods: the provider queries and listener calls pass through, with no package of
 * the plugin among their first arguments.
 */
public class LocationHookHandle extends BaseHookHandle {

    public LocationHookHandle(Context context) {
        super(context);
    }

    @Override
    protected void registerHandlers() {
        methodHandlers.put("getLastLocation", new EmptyHook(hostContext));
        methodHandlers.put("getCurrentLocation", new EmptyHook(hostContext));
        // The listener and pending-intent calls share EmptyHookAlt, a different class from the
        // EmptyHook used for the two location queries.
        methodHandlers.put("registerLocationListener", new EmptyHookAlt(hostContext));
        methodHandlers.put("registerLocationPendingIntent", new EmptyHookAlt(hostContext));
        methodHandlers.put("unregisterLocationListener", new EmptyHookAlt(hostContext));
        methodHandlers.put("isProviderEnabledForUser", new IdentityHook(hostContext));
        methodHandlers.put("getProviderProperties", new IdentityHook(hostContext));
    }
}
