/*
 * Builds drawables in code for the update views: rounded rectangles, a background that changes
 * with press state, and a three-layer progress bar. Each method prints the stack trace and returns
 * null if building the drawable throws.
 */
package com.ixbevan.diff.obfuscated;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

public final class DrawableUtils {
	public static Drawable createStateDrawable(float rbr, float rbl) {
		try {
			StateListDrawable sld = new StateListDrawable();
			// Only the bottom corners are rounded; both top radii are zero.
			Drawable norm = createRoundedRect(Color.TRANSPARENT, 0f, 0f, rbr, rbl);
			Drawable press = createRoundedRect(0xffcccccc, 0f, 0f, rbr, rbl);
			Drawable disable = createRoundedRect(0xffcccccc, 0f, 0f, rbr, rbl);
			// StateListDrawable uses the first state set that matches. The press entries therefore
			// come before the plain enabled entry, and the empty set comes last to catch views
			// that are not enabled.
			sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, press);
			sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, press);
			sld.addState(new int[]{android.R.attr.state_enabled}, norm);
			sld.addState(new int[]{android.R.attr.state_focused}, press);
			sld.addState(new int[]{}, disable);
			return sld;
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Drawable createProgressDrawable(float rtl, float rtr, float rbr, float rbl) {
		try {
			Drawable progress = createRoundedRect(0xff50c4d9, rtl, rtr, rbr, rbl);
			Drawable gray = createRoundedRect(0xffe6e6e6, rtl, rtr, rbr, rbl);
			Drawable secondary = createRoundedRect(Color.TRANSPARENT, rtl, rtr, rbr, rbl);
			Drawable[] layers = new Drawable[3];
			layers[0] = gray;
			// ClipDrawable draws from the left a share set by its level, which ProgressBar drives
			// through the progress id.
			layers[1] = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			layers[2] = new ClipDrawable(secondary, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			LayerDrawable ld = new LayerDrawable(layers);
			// ProgressBar uses these ids to find the background, progress and secondary layers.
			ld.setId(0, android.R.id.background);
			ld.setId(1, android.R.id.progress);
			ld.setId(2, android.R.id.secondaryProgress);
			return ld;
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Drawable createRoundedRect(int color, float rtl, float rtr, float rbr, float rbl) {
		try {
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.RECTANGLE);
			bg.setColor(color);

			// GradientDrawable takes eight values, an x and a y radius for each corner in the
			// order top-left, top-right, bottom-right, bottom-left. Each radius is written twice
			// to give circular corners.
			float[] outerRadii = new float[8];
			outerRadii[0] = rtl;
			outerRadii[1] = rtl;
			outerRadii[2] = rtr;
			outerRadii[3] = rtr;
			outerRadii[4] = rbr;
			outerRadii[5] = rbr;
			outerRadii[6] = rbl;
			outerRadii[7] = rbl;

			bg.setCornerRadii(outerRadii);
			return bg;
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
}
