/*
 * Sizing helpers built on one cached extra scale factor that enlarges the UI on wide screens, plus
 * a helper that hides the keyboard.
 */
package com.ixbevan.diff.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ScreenUtils {
    /**
     * 0 means not yet computed; the first context's metrics fix the value for the whole process,
     * and since it is always at least 1 it is never recomputed.
     */
    private static float scale = 0;

    private static float getScale(Context context) {
        if (scale <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float d = dm.density;

            int width = (int) (dm.widthPixels / d);
            int height = (int) (dm.heightPixels / d);
            if (width > height) {
                width = width * 2 / 3;
            }

            float exScale = width >= 720 ? 2.25f : (width >= 600 ? 1.875f : (width > 480 ? 1.5f : 1.0f));
            // For example, at density 1.0 and 1280x800 px landscape, width 1280 becomes 853, so
            // exScale and scale are both 2.25; at density 2.0 and 1080 px portrait (540 dp),
            // exScale is 1.5, which is below the density, so scale is 1.0.
            scale = d >= 1.0f ? (exScale > d ? exScale / d : 1.0f) : 1.0f;
        }
        return scale;
    }

    public static float scaleSize(Context context, float size) {
        return getScale(context) * size;
    }

    public static int dpToPx(Context context, float dp) {
        // Applies the extra scale before the density: 320 dp at scale 2.25 and density 1.0 gives
        // 720 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp * getScale(context), context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null || inputMethodManager == null) {
            return;
        }
        IBinder binder = view.getWindowToken();
        if (binder == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
