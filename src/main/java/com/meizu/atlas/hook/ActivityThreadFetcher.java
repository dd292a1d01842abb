/*
 * Runnable posted to the main thread by ActivityThreadHelper: it reads the current ActivityThread
 * by reflection into the helper's shared field, then wakes the caller waiting on the given lock.
 */
package com.meizu.atlas.hook;

import android.util.Log;

import com.meizu.atlas.reflect.ReflectionHelper;

/**
 * 从主线程捞ActivityThread回来的Runnable
 */
final class ActivityThreadFetcher implements Runnable {

    private Object lock;
    ActivityThreadFetcher(Object lock) {
        this.lock = lock;
    }

    @Override
    public final void run() {
        try {
            ActivityThreadHelper.INSTANCE.activityThread = ReflectionHelper.onClass("android.app.ActivityThread").call(
                    "currentActivityThread").get();
        } catch (Exception e) {
            Log.w("getRealThreadLocked", e);
        } finally {
            // Notifying in finally wakes a waiter already blocked on the lock even when the lookup
            // throws.
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
