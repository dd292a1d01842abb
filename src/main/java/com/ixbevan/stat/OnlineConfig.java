/*
 * Stores online parameter strings in one private SharedPreferences file. The saving and reading
 * methods use the same file name, so getOnlineConfig returns the pairs that were saved, or the
 * default when a key is missing.
 */
package com.ixbevan.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Vector;

/**
 * 在线参数部分
 * 
 */
public class OnlineConfig {

    public static String getOnlineConfig(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_stat_online_conf",
                Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static void saveOnlineConfig(Context context, Vector pairs) {
        SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_stat_online_conf",
                Context.MODE_PRIVATE);

        if (pairs != null) {
            for (int i = 0; i < pairs.size(); i++) {
                // Each pair is committed in its own edit, so there is one synchronous write per
                // pair. When a key appears twice, the later pair wins. Both elements must be
                // Strings or the cast throws.
                preferences.edit().putString((String) ((Pair) pairs.get(i)).first, (String) ((Pair) pairs.get(i)).second).commit();
            }
        }

    }

}
