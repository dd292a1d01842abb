package com.meizu.example.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The example plugin's receiver: counts what it receives. */
public class PluginReceiver extends BroadcastReceiver {

    /**
     * Static, so the count covers the whole process and outlives each receiver instance.
     */
    public static int received;

    @Override
    public void onReceive(Context context, Intent intent) {
        received++;
    }
}
