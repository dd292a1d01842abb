package com.meizu.gamesdk.update;

/**
 * The file name of one of the SDK's icons.
 */
public abstract class IconNameBase {

	/**
	 * Each subclass returns the file name of the icon it stands for.
	 */
	public abstract String getIconName();
}
