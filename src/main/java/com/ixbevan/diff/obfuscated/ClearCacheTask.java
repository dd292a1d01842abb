/*
 * Clears the cache on a worker thread, then posts the boolean outcome to the session's main-thread
 * handler so the callback runs on the UI thread.
 */
package com.ixbevan.diff.obfuscated;

import android.content.Context;

import com.ixbevan.diff.api.IXClearCacheCallback;

public final class ClearCacheTask implements Runnable {
    final UpdateSession session;
    final Context context;
    final IXClearCacheCallback callback;

    public ClearCacheTask(UpdateSession session, Context context, IXClearCacheCallback callback) {
        this.session = session;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final boolean success = CacheUtils.clearCache(context);
        session.handler.post(new Runnable() {
            @Override
            public final void run() {
                // A null callback is allowed; the cache is still cleared.
                if (callback != null) {
                    callback.onFinished(success);
                }
            }
        });
    }
}
