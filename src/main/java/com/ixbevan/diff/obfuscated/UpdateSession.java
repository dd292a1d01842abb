/*
 * State shared by one run's caller, its worker task and the code that runs on the main thread.
 */
package com.ixbevan.diff.obfuscated;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.ixbevan.diff.api.IXUpdateCallback;
import com.ixbevan.diff.api.IXUpdateResult;

public final class UpdateSession {
    Handler handler = new Handler(Looper.getMainLooper());
    public ProgressDialog progressDialog = null;
    public IXUpdateCallback callback = null;
    public boolean showCheckingUI = false;

    final void notifyFinished(final IXUpdateResult result) {
        if (callback != null) {
            // Always posts, even from the main thread, so the callback runs on a later pass of the
            // loop; a null callback means no notification.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(result);
                }
            });
        }
    }
}
