/*
 * Progress overlay drawn over a translucent scrim: a centered 320-dp rounded card with a title, a
 * row holding a horizontal 0 to 100 progress bar and a percent label, and either a confirm button
 * under a divider or a plain spacer. Construction only builds the views, and the label starts at
 * 0%. The bar, the label and the button are kept in package-visible fields, and a button click
 * goes straight to the listener passed in.
 */
package com.ixbevan.diff.obfuscated;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DownloadProgressView extends FrameLayout {
    /**
     * The range is 0 to 100, so a progress value maps directly to a percentage.
     */
    ProgressBar progressBar;
    TextView percentText;
    /**
     * Null when confirmText is empty, because no button is created then.
     */
    Button confirmButton;

    /**
     * Stored so the confirm button can use it; null gives the button no click action.
     */
    private OnClickListener clickListener;

    public DownloadProgressView(Context context, String title, String confirmText, OnClickListener listener) {
        super(context);

        clickListener = listener;

        // Alpha 0x50, about 31%, dims whatever lies behind the full-size frame.
        setBackgroundColor(0x50282828);

        LinearLayout layout = new LinearLayout(context);
        // Card is 320 dp wide, scaled by ScreenUtils.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(context, 320), FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Float radius of 7.5 dp, the same value the button uses; all four card corners share it.
        float cornerRadius = ScreenUtils.dpToPx(context, 7.5f);
        layout.setBackgroundDrawable(DrawableUtils.createRoundedRect(0xeeffffff, cornerRadius, cornerRadius, cornerRadius, cornerRadius));
        addView(layout);

        {
            TextView text = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ScreenUtils.dpToPx(context, 16);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            text.setLayoutParams(lp);
            // Text sizes go through scaleSize and then DIP units, so they grow with both the extra
            // scale and the density.
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.scaleSize(context, 20));
            text.setTextColor(0xff333333);
            text.setText(title);
            layout.addView(text);
        }

        {
            LinearLayout line = new LinearLayout(context);
            // The line spans the card minus 14 dp on each side.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.topMargin = ScreenUtils.dpToPx(context, 20);
            llp.leftMargin = llp.rightMargin = ScreenUtils.dpToPx(context, 14);
            line.setLayoutParams(llp);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(line);

            // At scale 1 and density 2, 6 dp gives 12 px, and half of that, 6.0 px, rounds the bar
            // ends fully.
            int progressHeight = ScreenUtils.dpToPx(context, 6);
            {
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressHeight);
                // Weight 1 lets the bar take the room that the fixed 30-dp label leaves in the
                // row.
                lp.weight = 1.0f;
                progressBar.setLayoutParams(lp);
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                float radius = progressHeight / 2.0f;
                progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(radius, radius, radius, radius));
                line.addView(progressBar);
            }

            {
                percentText = new TextView(context);
                // A fixed 30-dp width keeps the bar from shifting as the label text changes
                // length, for example from 9% to 100%.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 30), LinearLayout.LayoutParams.WRAP_CONTENT);
                percentText.setLayoutParams(lp);
                percentText.setIncludeFontPadding(false);
                percentText.setPadding(0, 0, 0, 0);
                // Right-aligned so the percent sits against the row's right margin.
                percentText.setGravity(Gravity.RIGHT);
                percentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.scaleSize(context, 12));
                percentText.setTextColor(0xfffb6a00);
                percentText.setText("0%");
                line.addView(percentText);
            }
        }

        // A null or empty confirmText drops both the divider and the button and adds a 20-dp
        // spacer instead, which keeps padding at the bottom of the card.
        if (!TextUtils.isEmpty(confirmText)) {
            {
                View line = new View(context);
                // Height 1 is in raw pixels, so the divider is one pixel thick at any density.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lp.topMargin = ScreenUtils.dpToPx(context, 28);
                line.setLayoutParams(lp);
                line.setBackgroundColor(0xffcccccc);
                layout.addView(line);
            }

            {
                confirmButton = new Button(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 45));
                confirmButton.setLayoutParams(lp);
                // The same 7.5 dp as the card corners, passed as whole pixels.
                int cr = ScreenUtils.dpToPx(context, 7.5f);
                confirmButton.setBackgroundDrawable(DrawableUtils.createStateDrawable(cr, cr));
                confirmButton.setPadding(0, 0, 0, 0);
                confirmButton.setGravity(Gravity.CENTER);
                confirmButton.setIncludeFontPadding(false);
                confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.scaleSize(context, 15));
                confirmButton.setTextColor(0xff0993d7);
                confirmButton.setText(confirmText);

                confirmButton.setOnClickListener(clickListener);
                layout.addView(confirmButton);
            }
        } else {
            View spaceView = new View(context);
            layout.addView(spaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 20)));
        }
    }
}
