/*
 * Reports the update-found path once the update dialog closes, whatever closed it.
 */
package com.ixbevan.diff.obfuscated;

import android.content.DialogInterface;

import com.ixbevan.diff.api.IXUpdateResult;

final class ResultDismissListener implements DialogInterface.OnDismissListener {
    final UpdateSession session;
    final IXUpdateResult result;

    ResultDismissListener(UpdateSession session, IXUpdateResult result) {
        this.session = session;
        this.result = result;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // UpdateCheckTask has already set haveUpdate to true; only the message is filled in here.
        result.message = "finished";
        session.notifyFinished(result);
    }
}
