package com.meizu.atlas.server.am;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.meizu.atlas.server.plugin.PluginManager;

/**
 * Routes plugin activities through stub activities of the host: the intent that starts a stub
 * carries the plugin's own intent as "key_deliver_intent".
 */
public class ActivityRouter {

    /** The package of the host's stub activities. */
    public static final String STUB_PACKAGE = "com.meizu.atlas.stub.";

    /** The plugin activity that a stub's intent delivers, or null. */
    public static ActivityInfo resolveActivity(Intent stubIntent) {
        // A stub intent started without the delivered plugin intent gives null here, and then no
        // lookup is made.
        Intent deliver = stubIntent.getParcelableExtra("key_deliver_intent");
        return deliver == null ? null : PluginManager.getInstance().resolveActivityInfo(deliver);
    }
}
