/*
 * Builds a light-themed AlertDialog that shows an update's version description as HTML with a
 * single confirm button. The click and cancel listeners in this package read this object's
 * listener field when events fire, and the show listener colours the button. Callers may call
 * setListener before or after show.
 */
package com.meizu.gamesdk.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.WindowManager;

import com.meizu.gamesdk.update.model.UpdateInfo;

public final class UpgradeDialog
{
    private AlertDialog dialog;
    
    /**
     * Package-private so the click and cancel listeners can read it; when it is null their events
     * are ignored.
     */
    UpgradeListener listener;

    public UpgradeDialog(Context context, UpdateInfo info)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Not cancelable, so the back key and outside touches do not dismiss it; the cancel
        // listener is reached only by an explicit cancel call.
        builder.setTitle("游戏应用升级")
        .setMessage(Html.fromHtml(info.mVersionDesc))
        .setCancelable(false)
        .setPositiveButton("确定", new ClickListener(this))
        .setOnCancelListener(new CancelListener(this));
        
        dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.setOnShowListener(new ShowListener());
    }

    public final void setListener(UpgradeListener listener)
    {
        this.listener = listener;
    }

    public final void show() {
    	dialog.show();
    }
}
