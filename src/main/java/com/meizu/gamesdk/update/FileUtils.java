package com.meizu.gamesdk.update;

import android.content.pm.ParceledListSlice;
import android.util.Log;

public class FileUtils {

    private static final String TAG = "MzGameSDK";

    /**
     * Logs at debug level under the tag every SDK line shares.
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** Whether a binder call's result is a ParceledListSlice, a list sent in parcels. */
    public static boolean isParcelableSlice(Object result) {
        return result instanceof ParceledListSlice;
    }
}
