/*
 * Runs one update check off the UI thread: fetches a response string, copies the known JSON keys
 * into a PatchTask, then posts to the main thread. There the progress dialog is closed, and the
 * code either shows UpdateDialog or reports no update through a toast and the callback. The
 * PatchTask is filled on the worker thread and read on the main thread only after the post.
 */
package com.ixbevan.diff.obfuscated;

import android.app.Activity;
import android.text.TextUtils;

import com.ixbevan.diff.api.IXUpdateResult;

import org.json.JSONObject;

public final class UpdateCheckTask implements Runnable {
    final UpdateSession session;
    final Activity activity;

    public UpdateCheckTask(UpdateSession session, Activity activity) {
        this.session = session;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final PatchTask taskInfo = new PatchTask();
        try {
            // A fetch failure is caught by the outer catch, and the UI step still runs, leaving
            // taskInfo with its initial values.
            String response = UpdateClient.fetchUpdateInfo(activity.getApplicationContext());
            LogUtil2.logDebug("IXUpdate", "upcheck ret: ", response);
            if (!TextUtils.isEmpty(response)) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        // Each key is optional, and absent or JSON-null keys keep PatchTask's
                        // initial values. If a getter throws on a wrong type, keys read before it
                        // stay set and the later ones are skipped.
                        if (!object.isNull("ret")) {
                            taskInfo.checked = object.getBoolean("ret");
                        }
                        if (!object.isNull("msg")) {
                            // The msg text is stored as versionName and is shown in the no-update
                            // message.
                            taskInfo.versionName = object.getString("msg");
                        }
                        if (!object.isNull("force")) {
                            taskInfo.forceUpdate = object.getBoolean("force");
                        }
                        if (!object.isNull("wauto")) {
                            taskInfo.silent = object.getBoolean("wauto");
                        }
                        if (!object.isNull("token")) {
                            taskInfo.token = object.getString("token");
                        }
                        if (!object.isNull("purl")) {
                            taskInfo.url = object.getString("purl");
                        }
                        if (!object.isNull("psize")) {
                            taskInfo.size = object.getInt("psize");
                        }
                        if (!object.isNull("aurl")) {
                            taskInfo.altUrl = object.getString("aurl");
                        }
                        if (!object.isNull("asize")) {
                            taskInfo.altSize = object.getInt("asize");
                        }
                    }
                } catch (Exception e) {
                    LogUtil2.logException(PatchTask.TAG, e);
                }
            }
        } catch (Throwable e) {
            LogUtil2.logErrorMessage("IXUpdate", "upcheck error: ", e);
        }
        session.handler.post(new Runnable() {
            @Override
            public final void run() {
                // The field is cleared after dismissal so that later code sees no dialog on this
                // session.
                if (session.progressDialog != null) {
                    session.progressDialog.dismiss();
                    session.progressDialog = null;
                }
                IXUpdateResult result = new IXUpdateResult();
                // When an update is found, the result reaches the callback only when the dialog is
                // dismissed, through ResultDismissListener.
                if (taskInfo != null && taskInfo.checked) {
                    result.haveUpdate = true;
                    UpdateDialog dialog = new UpdateDialog(activity, taskInfo);
                    dialog.setOnDismissListener(new ResultDismissListener(session, result));
                    dialog.show();
                } else {
                    // A fixed prefix, with the server's msg appended on a new line when it is
                    // present.
                    StringBuilder builder = new StringBuilder("\u672a\u68c0\u6d4b\u5230\u65b0\u7248\u672c\uff01");
                    if (taskInfo != null && !TextUtils.isEmpty(taskInfo.versionName)) {
                        builder.append("\nmsg: ").append(taskInfo.versionName);
                    }
                    String message = builder.toString();
                    // The toast appears only if the caller asked for the checking UI; the callback
                    // fires either way.
                    if (session.showCheckingUI) {
                        ToastUtils.showToast(activity, message);
                    }
                    result.haveUpdate = false;
                    result.message = message;
                    session.notifyFinished(result);
                }
            }
        });
    }
}
