package com.meizu.gamesdk.update.model;

/**
 * A new version on offer; mVersionDesc is its description, in HTML.
 */
public class UpdateInfo {

	/**
	 * Starts empty rather than null, so it can be rendered without a null check.
	 */
	public String mVersionDesc = "";
}
