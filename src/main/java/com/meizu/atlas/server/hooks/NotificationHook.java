/*
 * Swaps the notification service seen by this process for a proxy. getInstance lazily builds a
 * single hook around the interface from INotificationManager$Stub.asInterface, with
 * NotificationHookHandle as its handle. installHook wraps that interface and replaces the
 * "notification" entry of ServiceManager.sCache with the re-fetched binder wrapped in a HookProxy.
 * That HookProxy's queryLocalInterface falls back to the proxied interface when the real call
 * returns null.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;
import android.os.IBinder;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.handle.notification.NotificationHookHandle;

import java.util.Map;

public class NotificationHook extends BaseHook {
    private static NotificationHook instance = null;

    private static NotificationHook getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHook.class) {
                if (instance == null) {
                    IBinder notificationBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                            .call("getService", "notification")
                            .get();


                    Object instanceStub = ReflectionHelper.onClass("android.app.INotificationManager$Stub").
                            call("asInterface", notificationBinder).get();
                    instance = new NotificationHook(instanceStub, context);
                }

            }
        }
        return instance;
    }

    @Override
    protected final BaseHookHandle createProxy(Context context) {
        return new NotificationHookHandle(context);
    }

    private NotificationHook(Object notificationManager, Context context) {
        super(notificationManager, context);
    }

    public static void installHook(Context context) {
        NotificationHook notificationHook = getInstance(context);
        Object proxyInterface = wrapBinder(notificationHook.getTarget(), notificationHook);
        Object mCache = ReflectionHelper.onClass("android.os.ServiceManager").getFieldValue("sCache");
        if(mCache instanceof Map) {
            Map<String, IBinder> cache = (Map<String, IBinder>) mCache;
            // Dropping the entry first makes getService fetch the binder again instead of
            // returning the cached one.
            cache.remove("notification");
            IBinder originBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                    .call("getService", "notification").get();
            // When sCache is not a Map or no binder comes back, the proxy is created but nothing
            // is put in the cache.
            if(originBinder!=null) {
                cache.put("notification", (IBinder) wrapBinder(originBinder,
                        new HookProxy(originBinder, context, proxyInterface)));
            }
        }
    }

}
