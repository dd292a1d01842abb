/*
 * Supplies a fixed PNG file name as the icon name the base class asks for.
 */
package com.meizu.gamesdk.offline.icons;

import com.meizu.gamesdk.update.IconNameBase;

public final class NormalIconName extends IconNameBase {

	@Override
	public final String getIconName() {
		return "ic_gc_normal.png";
	}

}
