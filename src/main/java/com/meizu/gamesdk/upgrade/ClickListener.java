/*
 * Turns a press of the upgrade dialog's positive button into onConfirm on the owning dialog's
 * listener, skipping the call when none is set.
 */
package com.meizu.gamesdk.upgrade;

import android.content.DialogInterface;

final class ClickListener
implements DialogInterface.OnClickListener
{
    private UpgradeDialog owner;
    
    ClickListener(UpgradeDialog dialog)
    {
        owner = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (owner.listener != null)
        {
            owner.listener.onConfirm();
        }
    }
}
