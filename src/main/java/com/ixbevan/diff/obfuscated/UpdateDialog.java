/*
 * Full-screen transparent dialog that hosts UpdateDialogView for a found update. A click on the
 * background dismisses it, and the back key is routed through handleBack so that an open prompt or
 * a forced update can keep the dialog open.
 */
package com.ixbevan.diff.obfuscated;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public final class UpdateDialog extends Dialog {
    private UpdateDialogView contentView = null;
    private PatchTask info = null;

    public UpdateDialog(Activity owner, PatchTask taskInfo) {
        super(owner, android.R.style.Theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature and the fullscreen flags have to be set before setContentView,
        // which comes later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setOwnerActivity(owner);
        info = taskInfo;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        contentView = new UpdateDialogView(owner, info);
        contentView.listener = new UpdateDialogView.DismissListener() {
            @Override
            public void onBackgroundClick() {
                // Any dismissal also fires the OnDismissListener that UpdateCheckTask attaches,
                // and that listener reports the result.
                UpdateDialog.this.dismiss();
            }
        };

        setContentView(contentView);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    // Acting only on release, or on a null event, keeps one press from firing
                    // twice on key down and key up.
                    if ((event == null) || (event.getAction() == KeyEvent.ACTION_UP)) {
                        handleBack();
                    }
                }
                // every key is consumed while the dialog is shown
                return true;
            }
        });
    }

    // Back cancels the prompt if one is shown; otherwise the dialog closes unless the update is forced.
    private void handleBack() {
        if (contentView != null) {
            if (contentView.dialog != null) {
                UpdatePromptView promptView = contentView.dialog;
                if (promptView.listener != null) {
                    promptView.listener.onCancel();
                }
                return;
            }
            // When forceUpdate is set, back does nothing, so the dialog stays open until something
            // else dismisses it.
            if (contentView.pack.forceUpdate) {
                return;
            }
        }
        dismiss();
    }
}
