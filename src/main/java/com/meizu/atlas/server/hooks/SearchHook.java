/*
 * Places a proxy in front of the search service for this process. getInstance builds one shared
 * hook around the interface from ISearchManager$Stub.asInterface, handled by SearchHookHandle.
 * installHook wraps it and replaces the "search" entry of ServiceManager.sCache with the
 * re-fetched binder inside a HookProxy. That HookProxy's queryLocalInterface returns the proxied
 * interface when the real call gives null.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;
import android.os.IBinder;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.handle.search.SearchHookHandle;

import java.util.Map;

public class SearchHook extends BaseHook {
    private static SearchHook instance = null;

    /**
     * Only the first Context given is kept; later calls reuse the instance whatever context they
     * pass.
     */
    private static SearchHook getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchHook.class) {
                if (instance == null) {
                    IBinder searchBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                            .call("getService", "search")
                            .get();


                    Object instanceStub = ReflectionHelper.onClass("android.app.ISearchManager$Stub").
                            call("asInterface", searchBinder).get();
                    instance = new SearchHook(instanceStub, context);
                }

            }
        }
        return instance;
    }

    @Override
    protected final BaseHookHandle createProxy(Context context) {
        return new SearchHookHandle(context);
    }

    private SearchHook(Object searchManager, Context context) {
        super(searchManager, context);
    }

    public static void installHook(Context context) {
        SearchHook searchHook = getInstance(context);
        Object proxyInterface = wrapBinder(searchHook.getTarget(), searchHook);
        Object mCache = ReflectionHelper.onClass("android.os.ServiceManager").getFieldValue("sCache");
        if(mCache instanceof Map) {
            Map<String, IBinder> cache = (Map<String, IBinder>) mCache;
            // Removing first forces getService to fetch the binder again instead of returning the
            // cached entry.
            cache.remove("search");

            IBinder originBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                    .call("getService", "search").get();
            // Without a binder, or when sCache is not a Map, the cache is left with no hooked
            // entry.
            if(originBinder!=null) {
                cache.put("search", (IBinder)wrapBinder(originBinder,
                        new HookProxy(originBinder, context, proxyInterface)));
            }
        }
    }

}
