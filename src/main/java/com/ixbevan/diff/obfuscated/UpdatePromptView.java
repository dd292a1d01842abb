/*
 * Prompt drawn over a translucent scrim: a centered 320-dp rounded card with an optional title and
 * body text, a divider, and a row of one or two buttons. Both buttons share one click handler that
 * maps each of them to PromptListener.onConfirm or onAlternate. onCancel is never invoked from
 * this class; UpdateDialog calls it on back. The public listener field can be replaced after
 * construction, because the handler reads it at click time.
 */
package com.ixbevan.diff.obfuscated;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UpdatePromptView extends FrameLayout {
    private Button primaryButton;
    /**
     * Stays null in single-button mode, which the click handler relies on so that only the primary
     * button can match.
     */
    private Button secondaryButton;
    /**
     * Integer pixel radius shared by the card corners and the button bottoms, so the buttons
     * follow the card's rounded edge.
     */
    private int buttonRadius;

    public UpdatePromptView(Context context, String title, String text, String primary, String secondary, PromptListener listener) {
        super(context);

        this.listener = listener;
        buttonRadius = ScreenUtils.dpToPx(context, 7.5f);

        // Alpha 0x50, about 31% opacity, dims whatever lies behind the full-size frame.
        setBackgroundColor(0x50282828);

        LinearLayout layout = new LinearLayout(context);
        // The card width is 320 dp through ScreenUtils, so it grows with the extra scale on wide
        // screens.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(context, 320), FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable divBg = new GradientDrawable();
        divBg.setShape(GradientDrawable.RECTANGLE);
        divBg.setCornerRadius(buttonRadius);
        divBg.setColor(0xeeffffff);
        layout.setBackgroundDrawable(divBg);
        addView(layout);

        // An empty or null title or body text is left out entirely, so the card can shrink to just
        // the buttons.
        if (!TextUtils.isEmpty(title)) {
            TextView titleText = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ScreenUtils.dpToPx(context, 16);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            titleText.setLayoutParams(lp);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.scaleSize(context, 20));
            titleText.setTextColor(0xff333333);
            titleText.setText(title);
            layout.addView(titleText);
        }

        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(context);
            // The body text is 290 dp wide inside the 320-dp card, which leaves about 15 dp on
            // each side when centered.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 290), LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.topMargin = ScreenUtils.dpToPx(context, 15);
            llp.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(llp);
            textView.setPadding(0, 0, 0, 0);
            textView.setTextColor(0xff333333);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.scaleSize(context, 15));
            textView.setText(text);
            layout.addView(textView);
        }

        {
            View line = new View(context);
            // Height 1 is in raw pixels, so the divider stays one pixel thick at any density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.topMargin = ScreenUtils.dpToPx(context, 16);
            line.setLayoutParams(lp);
            line.setBackgroundColor(0xffcccccc);
            layout.addView(line);
        }

        {
            LinearLayout lineLayout = new LinearLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lineLayout.setLayoutParams(lp);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            lineLayout.setBackgroundColor(Color.TRANSPARENT);
            layout.addView(lineLayout);

            // An empty or null secondary label selects the single-button layout.
            if (TextUtils.isEmpty(secondary)) {
                primaryButton = new Button(context);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 40));
                primaryButton.setLayoutParams(llp);
                primaryButton.setTextColor(0xff0993d7);
                primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.scaleSize(context, 16));
                // The single button uses fake bold; in the two-button row only the secondary
                // button is bold.
                primaryButton.getPaint().setFakeBoldText(true);
                // Radius pairs run top-left, top-right, bottom-right, bottom-left; here both
                // bottom corners are rounded to match the card.
                primaryButton.setBackgroundDrawable(createButtonBackground(new float[]{
                        0, 0, 0, 0,
                        buttonRadius, buttonRadius, buttonRadius, buttonRadius
                }));
                primaryButton.setText(primary);
                primaryButton.setGravity(Gravity.CENTER);
                primaryButton.setOnClickListener(clickListener);
                lineLayout.addView(primaryButton);
            } else {
                primaryButton = new Button(context);
                // Zero width with weight 0.5 splits the row evenly between the two buttons, after
                // the 1-px separator takes its share.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ScreenUtils.dpToPx(context, 40));
                lp1.weight = 0.5f;
                primaryButton.setLayoutParams(lp1);
                primaryButton.setTextColor(0xff0993d7);
                primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.scaleSize(context, 16));
                // Only the bottom-left corner is rounded, since this button sits on the left.
                primaryButton.setBackgroundDrawable(createButtonBackground(new float[]{
                        0, 0, 0, 0,
                        0, 0, buttonRadius, buttonRadius
                }));
                primaryButton.setText(primary);
                primaryButton.setGravity(Gravity.CENTER);
                primaryButton.setPadding(0, 0, 0, 0);
                // The primary button is added first, so it sits on the left in left-to-right
                // layouts.
                lineLayout.addView(primaryButton);

                View verLine = new View(context);
                verLine.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
                verLine.setBackgroundColor(0xffcccccc);
                lineLayout.addView(verLine);

                secondaryButton = new Button(context);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ScreenUtils.dpToPx(context, 40));
                lp2.weight = 0.5f;
                secondaryButton.setLayoutParams(lp2);
                secondaryButton.setTextColor(0xff0993d7);
                secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.scaleSize(context, 16));
                // Only the bottom-right corner is rounded, mirroring the primary button on the
                // right side.
                secondaryButton.setBackgroundDrawable(createButtonBackground(new float[]{
                        0, 0, 0, 0,
                        buttonRadius, buttonRadius, 0, 0
                }));
                secondaryButton.setText(secondary);
                secondaryButton.setGravity(Gravity.CENTER);
                secondaryButton.getPaint().setFakeBoldText(true);
                secondaryButton.setPadding(0, 0, 0, 0);
                lineLayout.addView(secondaryButton);

                // Both buttons share clickListener, which tells them apart by identity.
                primaryButton.setOnClickListener(clickListener);
                secondaryButton.setOnClickListener(clickListener);
            }

        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks from any other view are ignored, and a null listener turns clicks into
            // no-ops.
            if (view == primaryButton) {
                if (listener != null) {
                    listener.onConfirm();
                }
            } else if (view == secondaryButton) {
                if (listener != null) {
                    listener.onAlternate();
                }
            }
        }
    };

    /**
     * Grey fill with the given corner radii when pressed or focused, transparent otherwise.
     */
    private static Drawable createButtonBackground(float[] radii) {
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setShape(GradientDrawable.RECTANGLE);
        normalBg.setCornerRadii(radii);
        normalBg.setColor(0xffcccccc);

        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the pressed and focused entries
        // must come before the plain enabled one, or every enabled button would stay transparent.
        // A disabled, unfocused button matches nothing and draws no background.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, normalBg);
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, normalBg);
        bg.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
        bg.addState(new int[]{android.R.attr.state_focused}, normalBg);
        return bg;
    }

    public static interface PromptListener {
        public void onConfirm();

        public void onAlternate();

        public void onCancel();
    }

    /**
     * Set from the constructor argument and read at click time; it may be null.
     */
    public PromptListener listener;
}
