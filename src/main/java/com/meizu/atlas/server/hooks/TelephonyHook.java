/*
 * Directs the "phone" telephony service of this process through a proxy. getInstance makes one
 * shared hook around the ITelephony interface, with TelephonyHookHandle as its handle. The
 * interface is taken from the ZTE wrapper's mITelephony field when available, otherwise from
 * ITelephony$Stub.asInterface. installHook wraps that interface and re-registers the "phone" entry
 * of ServiceManager.sCache. A ZTE wrapper keeps its place with mITelephony pointed at the proxy,
 * and any other binder goes in wrapped by a HookProxy.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.handle.telephony.TelephonyHookHandle;

import java.util.Map;

public class TelephonyHook extends BaseHook {
    private static final String TAG = TelephonyHook.class.getSimpleName();
    private static TelephonyHook instance = null;

    private static TelephonyHook getInstance(Context context) {
        if (instance == null) {
            synchronized (TelephonyHook.class) {
                if (instance == null) {
                    //先通过ServiceManager的getService方法获取binder，在ZTESecurity下返回的是ZTETelephony
                    //然后从中获取到mITelephony
                    //此方法在普通手机上会返回null，则通过ITelephony.Stub的asInterface获取ITelephony对象
                    IBinder telephonyBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                            .call("getService", "phone").get();
                    // A null binder, another binder class or a failed read yields null, and the
                    // plain asInterface path is used instead.
                    Object telephony=getZTESecurityInterface(telephonyBinder);
                    if(telephony==null) {
                        telephony = ReflectionHelper.onClass("com.android.internal.telephony.ITelephony$Stub").
                            call("asInterface", telephonyBinder).get();
                    }
                    instance = new TelephonyHook(telephony, context);
                }

            }
        }
        return instance;
    }

    private TelephonyHook(Object telephony, Context context) {
        super(telephony, context);
    }

    @Override
    protected final BaseHookHandle createProxy(Context context) {
        return new TelephonyHookHandle(context);
    }

    public static void installHook(Context context) {
        TelephonyHook telephonyHook = getInstance(context);
        Object proxyInterface = wrapBinder(telephonyHook.getTarget(), telephonyHook);
        Object mCache = ReflectionHelper.onClass("android.os.ServiceManager").getFieldValue("sCache");
        if(mCache instanceof Map) {
            Map<String, IBinder> cache = (Map<String, IBinder>) mCache;
            // Removing first forces getService to fetch the binder rather than return the cached
            // entry. A null result leaves the entry missing.
            cache.remove("phone");
            IBinder originBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                    .call("getService", "phone").get();
            if(originBinder!=null) {
                // The ZTE wrapper is cached unchanged apart from its inner field, so calls made
                // through it land on the proxy.
                if(originBinder.getClass().getName().equals("com.zte.ZTESecurity.ZTETelephony")) {
                    ReflectionHelper.on(originBinder).set("mITelephony", proxyInterface);
                    cache.put("phone", originBinder);
                }else {
                    cache.put("phone", (IBinder) wrapBinder(originBinder,
                            new HookProxy(originBinder, context, proxyInterface)));
                }
            }
        }
    }

    /**
     * Reflection errors are logged and reported as null rather than thrown.
     */
    private static Object getZTESecurityInterface(IBinder telephonyBinder){
        Object result=null;
        if(telephonyBinder!=null) {
            try {
                if ("com.zte.ZTESecurity.ZTETelephony".equals(telephonyBinder.getClass().getName())) {
                    result = ReflectionHelper.on(telephonyBinder).getFieldValue("mITelephony");
                }
            }catch (Exception e){
                Log.i(TAG,"getZTESecurity FAIL",e);
            }
        }
        return result;
    }

}
