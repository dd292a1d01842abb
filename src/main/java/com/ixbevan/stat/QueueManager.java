/*
 * Buffers UseRecord objects in a shared vector that is created on the first add under the
 * SessionStore class lock. reset drops the buffer and clears changed.
 */
package com.ixbevan.stat;

import java.util.Vector;

public class QueueManager {

    public static Vector items = null;

    public static boolean changed = false;

    public static void reset() {
        if (items != null) {
            items.clear();
            items = null;
        }
        changed = false;
    }

    public static void addItem(UseRecord item) {
        synchronized (SessionStore.class) {
            if (items == null) {
                items = new Vector();
            }
            // Items are appended without any checks, so null entries and repeats are kept.
            items.add(item);
            changed = true;
        }
    }
}
