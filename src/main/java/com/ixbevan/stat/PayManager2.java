/*
 * Buffers PayEntry objects in a shared vector under the SessionStore class lock, and sets the
 * paytimes preference the first time a non-null payment arrives. reset drops the buffer and clears
 * changed.
 */
package com.ixbevan.stat;

import java.util.Vector;

public class PayManager2 {
    private static String TAG = "APay";
    public static Vector payList = null;
    public static boolean changed = false;

    public static void reset() {
        if (payList != null) {
            payList.clear();
            payList = null;
        }
        changed = false;
    }

    public static void addPay(PayEntry pay) {
        synchronized (SessionStore.class) {
            if (payList == null) {
                payList = new Vector();
            }

            try {
                if (pay != null) {
                    // The flag goes from 0 to 1 once and is never incremented. DeviceHeader
                    // reports paytimes only when it equals 1.
                    long paytimes = SessionStore.loadLong(GlobalConfig.appContext, "paytimes", 0);
                    if (0 == paytimes) {
                        SessionStore.saveLong(GlobalConfig.appContext, "paytimes", 1);
                    }
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }

            // The entry is appended even when pay is null.
            payList.add(pay);
            changed = true;
        }
    }

}
