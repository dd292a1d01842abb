package com.meizu.example.plugin;

import android.app.Activity;

/** The example plugin's activity. */
public class PluginActivity extends Activity {
}
