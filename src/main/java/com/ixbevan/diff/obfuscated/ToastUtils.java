/*
 * Shows a short toast near the bottom of the screen using a styled text view. The last Toast
 * object is reused while it is still reachable, and a new one is built when it is gone.
 */
package com.ixbevan.diff.obfuscated;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class ToastUtils {
    /**
     * Weak, so the cached toast can be collected once nothing else holds it; a cleared reference
     * just leads to building a new one.
     */
    private static WeakReference toastRef = null;

    public static void showToast(Context context, String tip) {
        LogUtil2.logDebug("IXToastUtils", "showToast: ", tip);
        if (context == null || TextUtils.isEmpty(tip)) {
            return;
        }

        Toast toast = null;
        if (toastRef != null) {
            toast = (Toast) toastRef.get();
            if (toast == null || toast.getView() == null) {
                toast = null;
            }
        }

        if (toast == null) {
            int padding = ScreenUtils.dpToPx(context, 10);
            TextView tipView = new TextView(context);
            tipView.setGravity(Gravity.LEFT);
            tipView.setTextColor(0xff333333);
            tipView.setBackgroundDrawable(DrawableUtils.createRoundedRect(0xffa2d0fe, 3, 3, 3, 3));
            tipView.setPadding(padding, padding, padding, padding);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.scaleSize(context, 13.3f));
            toast = new Toast(context);
            toast.setView(tipView);
            toastRef = new WeakReference(toast);
        }

        if (toast != null) {
            // The offset is a fifth of the screen height above the bottom, for example 384 px on a
            // 1920 px screen.
            toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDisplayMetrics().heightPixels / 5);
            if (toast.getView() != null) {
                // The cast holds because only toasts built here, whose view is a TextView, are
                // ever cached.
                TextView text = (TextView) toast.getView();
                text.setText(tip);
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
