package com.meizu.example.plugin;

import android.app.Application;

/** The example plugin's Application. */
public class PluginApplication extends Application {
}
