package com.meizu.atlas.server.context;

import android.app.Activity;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.plugin.PluginManager;
import com.meizu.atlas.server.plugin.PluginPackageInfo;

/**
 * Gives a plugin activity the plugin's Application, once the plugin has one.
 */
public class ActivityContextHelper {

    public static void hookActivity(Activity activity) {
        PluginPackageInfo plugin = PluginManager.getCurrentPlugin();
        // Skipped while the plugin has no Application yet; the activity then keeps the Application
        // it was given.
        if (plugin != null && plugin.application != null) {
            ReflectionHelper.on(activity).set("mApplication", plugin.application);
        }
    }
}
