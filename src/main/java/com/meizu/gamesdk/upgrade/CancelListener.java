/*
 * Passes a dialog cancel event on to the listener held by the owning upgrade dialog, and does
 * nothing when that listener is null.
 */
package com.meizu.gamesdk.upgrade;

import android.content.DialogInterface;

final class CancelListener
implements DialogInterface.OnCancelListener
{
    private UpgradeDialog owner;
    
    CancelListener(UpgradeDialog dialog)
    {
        owner = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // The listener is read when the event fires, so one set after this object was built is
        // still reached.
        if (owner.listener != null)
        {
            owner.listener.onCancel();
        }
    }
}
