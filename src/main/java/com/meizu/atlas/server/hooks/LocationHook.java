/*
 * Puts a proxy in front of the location service for this process. getInstance builds one shared
 * hook around the location manager interface, with LocationHookHandle as its handle. If the
 * service binder is of the ZTE wrapper class, the interface is read from its mILocationManager
 * field; otherwise it comes from ILocationManager$Stub.asInterface. installHook wraps that
 * interface and refreshes the "location" entry of ServiceManager.sCache. A ZTE wrapper gets its
 * inner field pointed at the proxy and is cached as is, while any other binder is cached inside a
 * HookProxy.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.handle.location.LocationHookHandle;

import java.util.Map;

public class LocationHook extends BaseHook {
    private static final String TAG = LocationHook.class.getSimpleName();
    private static LocationHook instance = null;

    private static LocationHook getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHook.class) {
                if (instance == null) {
                    IBinder locationBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                            .call("getService", "location").get();
                    // A null binder, a non-ZTE class or a failed field read all give null here,
                    // which sends control to asInterface.
                    Object locationManager=getZTESecurityInterface(locationBinder);
                    if(locationManager==null) {
                        locationManager = ReflectionHelper.onClass("android.location.ILocationManager$Stub").
                            call("asInterface", locationBinder).get();
                    }
                    instance = new LocationHook(locationManager, context);
                }
            }
        }
        return instance;
    }

    private LocationHook(Object location, Context context) {
        super(location, context);
    }

    @Override
    protected final BaseHookHandle createProxy(Context context) {
        return new LocationHookHandle(context);
    }

    public static void installHook(Context context) {
        LocationHook locationHook = getInstance(context);
        Object proxyInterface = wrapBinder(locationHook.getTarget(), locationHook);
        Object mCache = ReflectionHelper.onClass("android.os.ServiceManager").getFieldValue("sCache");
        if(mCache instanceof Map) {
            Map<String, IBinder> cache = (Map<String, IBinder>) mCache;
            // Removing the entry first makes the next getService fetch the binder anew. If it
            // returns null, the entry stays absent.
            cache.remove("location");

            IBinder originBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                    .call("getService", "location").get();
            if(originBinder!=null) {
                // For the ZTE wrapper, the wrapper itself stays in the cache and only its inner
                // interface field is swapped, so calls through it reach the proxy.
                if(originBinder.getClass().getName().equals("com.zte.ZTESecurity.ZTELocationManager")) {
                    ReflectionHelper.on(originBinder).set("mILocationManager", proxyInterface);
                    cache.put("location", originBinder);
                }else {
                    cache.put("location", (IBinder) wrapBinder(originBinder,
                            new HookProxy(originBinder, context, proxyInterface)));
                }
            }
        }
    }

    /**
     * Exceptions from the reflective read are logged at info level and swallowed, so the caller
     * only ever sees a result or null.
     */
    private static Object getZTESecurityInterface(IBinder locationBinder){
        Object result=null;
        if(locationBinder!=null) {
            try {
                if ("com.zte.ZTESecurity.ZTELocationManager".equals(locationBinder.getClass().getName())) {
                    result = ReflectionHelper.on(locationBinder).getFieldValue("mILocationManager");
                }
            }catch (Exception e){
                Log.i(TAG,"getZTESecurity FAIL",e);
            }
        }
        return result;
    }

}
