/*
 * Holds buy entries in memory until SessionStore.flush writes them and calls clear; add takes the
 * SessionStore class lock, the same lock flush holds.
 */
package com.ixbevan.stat;

import java.util.Vector;

public class PendingBuys {

	public static Vector items = null;
	public static boolean hasPending = false;

	public static void clear() {
		if (items != null) {
			items.clear();
			items = null;
		}
		hasPending = false;
	}

	public static void add(BuyEntry entry) {
		synchronized (SessionStore.class) {
			if (items == null) {
				items = new Vector();
			}

			items.add(entry);

			hasPending = true;
		}
	}
}
