package com.meizu.example.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The example plugin's service, reached by the action SYNC: nothing binds to it. */
public class PluginService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null: a bind gets no interface from this service.
        return null;
    }
}
