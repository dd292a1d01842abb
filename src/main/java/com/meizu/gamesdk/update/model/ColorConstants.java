package com.meizu.gamesdk.update.model;

/**
 * buttonColor is not final, so a change reaches every button coloured afterwards.
 */
public class ColorConstants {

	/** The text colour of a dialog's confirm button. */
	public static int buttonColor = 0xff198ded;
}
