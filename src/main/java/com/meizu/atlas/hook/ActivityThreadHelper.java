/*
 * Lazily creates one shared helper and caches the process's ActivityThread object in its field,
 * then reaches that object and the ActivityThread class by reflection to read or replace the
 * package manager, the instrumentation and the mH handler callback. getInstance has to run first,
 * because resolveActivityThread reads the shared INSTANCE. The object is first taken from
 * currentActivityThread on the calling thread. If that gives null, an ActivityThreadFetcher is
 * posted to the main thread, and a caller that is not on the main thread waits on a lock for up to
 * 3 seconds for the fetcher to fill the field.
 */
package com.meizu.atlas.hook;

import android.app.Instrumentation;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.meizu.atlas.comparator.MainThreadDispatcher;
import com.meizu.atlas.reflect.ReflectionHelper;

public class ActivityThreadHelper {
    static ActivityThreadHelper INSTANCE;

    /**
     * Set either in resolveActivityThread or by ActivityThreadFetcher on the main thread; once
     * non-null it is returned without another lookup.
     */
    Object activityThread;
    /**
     * 懒加载
     */
    public static ActivityThreadHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (ActivityThreadHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ActivityThreadHelper();
                }
            }
        }
        // While the cached object is still null, for example after a timed-out wait, every call
        // tries the lookup again.
        if (INSTANCE.activityThread == null) {
            getActivityThread();
        }
        return INSTANCE;
    }

    private ActivityThreadHelper() {
    }

    /**
     * The class-level lock serializes lookups, so only one caller at a time can post a fetcher and
     * wait for it.
     */
    public static synchronized Object getActivityThread() {
        return resolveActivityThread();
    }

    private static Object resolveActivityThread() {
        if (INSTANCE.activityThread != null)
            return INSTANCE.activityThread;

        Object current = ReflectionHelper.onClass("android.app.ActivityThread").call("currentActivityThread").get();

        if (current != null){
            INSTANCE.activityThread = current;
            return INSTANCE.activityThread;
        }

        // 发起异步调用切换到主线程获取
        Object lock = new Object();
        MainThreadDispatcher.runOnMainThread(new ActivityThreadFetcher(lock));

        // 不在主线程时等待主线程取回结果, 最多等待3秒.
        if (INSTANCE.activityThread == null) { // Might just have been set by the ActivityThreadFetcher.
            // On the main thread, waiting would block the very looper that must run the fetcher,
            // so the value is returned as it is, possibly null.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                synchronized (lock) {
                    try {
                        // Checked again under the lock: a fetcher that has already notified has
                        // set the field, so only a fetch still to come is waited for.
                        if (INSTANCE.activityThread == null) {
                            lock.wait(3000L);
                        }
                    } catch (InterruptedException e) {
                        // Nothing we can do about this. Let's return the, possibly null, value.
                    }
                }
            }
        }
        return INSTANCE.activityThread;
    }

    /**
     * Invokes the static getPackageManager on ActivityThread; any reflection failure is logged and
     * yields null.
     */
    public static Object getPackageManager() {
        try {
            return ReflectionHelper.onClass("android.app.ActivityThread").call("getPackageManager").get();
        } catch (Exception e) {
            Log.w("getPackageManager", e);
        }
        return null;
    }

    public static void setPackageManager(Object packageManager) {
        // Replaces the static sPackageManager field of the ActivityThread class, not a field of
        // the instance.
        ReflectionHelper.onClass("android.app.ActivityThread").set("sPackageManager", packageManager);
    }

    public static void setHandlerCallback(HandlerCallbackInstaller instance) {
        Object activityThread = ActivityThreadHelper.getActivityThread();
        // Sets mCallback on the Handler held in the ActivityThread's mH field, so that handler
        // offers each message to the installer before handling it itself.
        ReflectionHelper.on(ReflectionHelper.on(activityThread).getFieldValue("mH")).set("mCallback", instance);
    }

    public static Object getPackageInfoNoCheck(ApplicationInfo applicationInfo, Object compatibilityInfo) {
        // From Honeycomb on, the call passes the compatibility info as a second argument; earlier
        // levels take only the ApplicationInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return ReflectionHelper.on(ActivityThreadHelper.getActivityThread()).call("getPackageInfoNoCheck", applicationInfo, compatibilityInfo).get();
        } else {
            return ReflectionHelper.on(ActivityThreadHelper.getActivityThread()).call("getPackageInfoNoCheck", applicationInfo).get();
        }
    }

    public static Instrumentation getInstrumentation() {
        return (Instrumentation) ReflectionHelper.on(getActivityThread()).call("getInstrumentation").get();
    }


    public static void setInstrumentation(Instrumentation instrumentation){
        ReflectionHelper.on(ActivityThreadHelper.getActivityThread()).set("mInstrumentation", instrumentation);
    }

    public static Class getActivityThreadClass() {
        return (Class) ReflectionHelper.onClass("android.app.ActivityThread").get();
    }
}
