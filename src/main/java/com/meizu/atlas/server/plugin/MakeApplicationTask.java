package com.meizu.atlas.server.plugin;

import com.meizu.atlas.hook.PluginInstrumentation;
import com.meizu.atlas.reflect.ReflectionHelper;

final class MakeApplicationTask implements Runnable
{
    private PluginManager manager;

    MakeApplicationTask(PluginManager pluginManager)
    {
        manager = pluginManager;
    }

    @Override
    public final void run()
    {
        // Builds the current plugin's Application through its LoadedApk, using the plugin
        // instrumentation.
        ReflectionHelper.on(manager.currentPlugin.loadedApk).call("makeApplication", Boolean.valueOf(false),
                PluginInstrumentation.getInstance(manager.context));
    }
}
