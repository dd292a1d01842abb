package com.meizu.atlas.comparator;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: post always queues it; runOnMainThread runs it at once when
 * already on the main thread.
 */
public final class MainThreadDispatcher {

    /**
     * Bound to the main looper when the class loads, so tasks reach the main thread whichever
     * thread loads the class.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        HANDLER.post(task);
    }

    public static void runOnMainThread(Runnable task) {
        // A thread without a looper gets null here, so it posts like any other background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }
}
