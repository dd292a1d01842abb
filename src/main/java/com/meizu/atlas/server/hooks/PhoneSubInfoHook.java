/*
 * Routes the phone sub-info service of this process through a proxy. getInstance builds one shared
 * hook around the IPhoneSubInfo interface, with PhoneSubInfoHookHandle as its handle. installHook
 * wraps that interface and refreshes the "iphonesubinfo" entry of ServiceManager.sCache. It either
 * reuses the ZTE wrapper with its inner field swapped, or caches the fresh binder inside a
 * HookProxy.
 */
package com.meizu.atlas.server.hooks;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.handle.phonesubinfo.PhoneSubInfoHookHandle;

import java.util.Map;

public class PhoneSubInfoHook extends BaseHook {
    private static final String TAG = PhoneSubInfoHook.class.getSimpleName();
    private static PhoneSubInfoHook instance = null;

    private static PhoneSubInfoHook getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneSubInfoHook.class) {
                if (instance == null) {
                    //先通过ServiceManager的getService方法获取binder，在ZTESecurity下返回的是ZTEPhoneSubInfo
                    //然后从中获取到mIPhoneSubInfo
                    //此方法在普通手机上会返回null，则通过IPhoneSubInfo.Stub的asInterface获取IPhoneSubInfo对象
                    IBinder phoneBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager")
                            .call("getService", "iphonesubinfo").get();
                    // A null binder, a binder of another class or a failed field read all yield
                    // null, which sends control to the asInterface path.
                    Object phoneSubInfo=getZTESecurityInterface(phoneBinder);
                    if(phoneSubInfo==null) {
                        phoneSubInfo = ReflectionHelper.onClass("com.android.internal.telephony.IPhoneSubInfo$Stub").
                            call("asInterface", phoneBinder).get();
                    }
                    instance = new PhoneSubInfoHook(phoneSubInfo, context);
                }

            }
        }
        return instance;
    }

    private PhoneSubInfoHook(Object phoneSubInfo, Context context) {
        super(phoneSubInfo, context);
    }

    @Override
    protected final BaseHookHandle createProxy(Context context) {
        return new PhoneSubInfoHookHandle(context);
    }

    public static void installHook(Context context) {
        PhoneSubInfoHook phoneSubInfoHook = getInstance(context);
        Object proxyInterface = wrapBinder(phoneSubInfoHook.getTarget(), phoneSubInfoHook);
        Object mCache = ReflectionHelper.onClass("android.os.ServiceManager").getFieldValue("sCache");
        if(mCache instanceof Map) {
            Map<String, IBinder> cache = (Map<String, IBinder>) mCache;
            // The entry is removed before getService so the lookup returns a freshly fetched
            // binder rather than the cached one. If none comes back, the entry stays absent.
            cache.remove("iphonesubinfo");

            IBinder originBinder = (IBinder) ReflectionHelper.onClass("android.os.ServiceManager").
                    call("getService", "iphonesubinfo").get();

            if(originBinder!=null) {
                //ZTESecurity的包装类只需要替换其中的mIPhoneSubInfo就可以了
                if(originBinder.getClass().getName().equals("com.zte.ZTESecurity.ZTEPhoneSubInfo")) {
                    ReflectionHelper.on(originBinder).set("mIPhoneSubInfo", proxyInterface);
                    cache.put("iphonesubinfo", originBinder);
                }else {
                    // Other binders are wrapped so that queryLocalInterface hands back the proxied
                    // interface whenever the real call returns null.
                    cache.put("iphonesubinfo", (IBinder) wrapBinder(originBinder,
                            new HookProxy(originBinder, context, proxyInterface)));
                }
            }
        }
    }

    /**
     * Errors from the reflective read are logged at info level and swallowed, so callers see only
     * the field value or null.
     */
    private static Object getZTESecurityInterface(IBinder phoneBinder){
        Object result=null;
        if(phoneBinder!=null) {
            try {
                if ("com.zte.ZTESecurity.ZTEPhoneSubInfo".equals(phoneBinder.getClass().getName())) {
                    result = ReflectionHelper.on(phoneBinder).getFieldValue("mIPhoneSubInfo");
                }
            }catch (Exception e){
                Log.i(TAG,"getZTESecurity FAIL",e);
            }
        }
        return result;
    }

}
