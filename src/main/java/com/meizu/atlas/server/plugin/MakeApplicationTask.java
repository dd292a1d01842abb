package com.meizu.atlas.server.plugin;

import com.meizu.atlas.hook.PluginInstrumentation;
import com.meizu.atlas.reflect.ReflectionHelper;

final class MakeApplicationTask implements Runnable
{
    private PluginManager manager;
    private PluginPackageInfo plugin;

    MakeApplicationTask(PluginManager pluginManager)
    {
        manager = pluginManager;
        // The plugin just loaded: a plugin loaded before this task runs does not replace it.
        plugin = pluginManager.currentPlugin;
    }

    @Override
    public final void run()
    {
        // Builds the plugin's Application through its LoadedApk, using the plugin
        // instrumentation.
        ReflectionHelper.on(plugin.loadedApk).call("makeApplication", Boolean.valueOf(false),
                PluginInstrumentation.getInstance(manager.context));
    }
}
