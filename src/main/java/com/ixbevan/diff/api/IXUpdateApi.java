/*
 * Public entry points that start background work: each call builds its own UpdateSession and hands
 * it to a Runnable on a fresh thread, and results return through the given callback on the main
 * thread.
 */
package com.ixbevan.diff.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.ixbevan.diff.obfuscated.ClearCacheTask;
import com.ixbevan.diff.obfuscated.UpdateCheckTask;
import com.ixbevan.diff.obfuscated.UpdateSession;

public class IXUpdateApi {
    public static String getVersion() {
        return "1.3";
    }

    public static void checkUpdate(final Activity activity, final boolean showCheckingUI, IXUpdateCallback callback) {
        UpdateSession session = new UpdateSession();
        session.showCheckingUI = showCheckingUI;
        session.callback = callback;
        if (session.showCheckingUI) {
            // Showing a dialog here means the caller must be on the UI thread; UpdateCheckTask
            // dismisses the dialog later.
            session.progressDialog = ProgressDialog.show(activity, "", "\u6b63\u5728\u68c0\u6d4b\u66f4\u65b0...");
        }
        new Thread(new UpdateCheckTask(session, activity)).start();
    }

    public static void clearCache(Context context, IXClearCacheCallback callback) {
        UpdateSession session = new UpdateSession();
        new Thread(new ClearCacheTask(session, context, callback)).start();
    }
}
