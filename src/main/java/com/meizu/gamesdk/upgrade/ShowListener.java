/*
 * Sets the positive button's text colour when the dialog appears, since an AlertDialog's buttons
 * can be fetched once it is shown; the dialog passed in must be an AlertDialog.
 */
package com.meizu.gamesdk.upgrade;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meizu.gamesdk.update.model.ColorConstants;

final class ShowListener
implements DialogInterface.OnShowListener
{
    @Override
    public final void onShow(DialogInterface dialog)
    {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ColorConstants.buttonColor);
    }
}
