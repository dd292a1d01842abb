/*
 * Installed as the callback of the ActivityThread's mH handler, it sees each message that handler
 * dispatches before the handler's own code runs. While PluginManager reports a current plugin, it
 * logs each message by name. For a launch message it also rewrites the launch record through
 * ActivityLaunchIntentHelper, so that a proxy or stub launch carries the plugin's intent, activity
 * info and package info. Every path returns false, so the handler still processes each message
 * itself, using the possibly rewritten record.
 */
package com.meizu.atlas.hook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import com.meizu.atlas.server.am.ActivityRouteChecker;
import com.meizu.atlas.server.am.ActivityRouter;
import com.meizu.atlas.server.plugin.PluginManager;
import com.meizu.atlas.server.plugin.PluginPackageInfo;
import com.meizu.gamesdk.update.FileUtils;
import com.meizu.gamesdk.utils.ActivityLaunchIntentHelper;

/**
 * Callback of the ActivityThread's mH handler; restores the plugin intent and activity info
 * when an activity is launched.
 */
public final class HandlerCallbackInstaller implements Handler.Callback {

    /**
     * Created eagerly, so install always passes this same object.
     */
    private static HandlerCallbackInstaller INSTANCE = new HandlerCallbackInstaller();

    public static void install() {
        // Creates the shared ActivityThreadHelper and resolves its ActivityThread before
        // setHandlerCallback reads it.
        ActivityThreadHelper.getInstance();
        ActivityThreadHelper.setHandlerCallback(INSTANCE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean handleMessage(Message msg) {
        // With no current plugin, every message passes through untouched and is not logged.
        PluginPackageInfo pluginPackageInfo = PluginManager.getCurrentPlugin();
        if(pluginPackageInfo!=null) {
            String msgName;
            // Maps message codes to readable names for the log only. Any code not listed, such as
            // 117 or 150, is logged as its number; for example, 150 gives "150 150".
            switch (msg.what) {
                case 100:
                    msgName = "LAUNCH_ACTIVITY";
                    break;
                case 101:
                    msgName = "PAUSE_ACTIVITY";
                    break;
                case 102:
                    msgName = "PAUSE_ACTIVITY_FINISHING";
                    break;
                case 103:
                    msgName = "STOP_ACTIVITY_SHOW";
                    break;
                case 104:
                    msgName = "STOP_ACTIVITY_HIDE";
                    break;
                case 105:
                    msgName = "SHOW_WINDOW";
                    break;
                case 106:
                    msgName = "HIDE_WINDOW";
                    break;
                case 107:
                    msgName = "RESUME_ACTIVITY";
                    break;
                case 108:
                    msgName = "SEND_RESULT";
                    break;
                case 109:
                    msgName = "DESTROY_ACTIVITY";
                    break;
                case 110:
                    msgName = "BIND_APPLICATION";
                    break;
                case 111:
                    msgName = "EXIT_APPLICATION";
                    break;
                case 112:
                    msgName = "NEW_INTENT";
                    break;
                case 113:
                    msgName = "RECEIVER";
                    break;
                case 114:
                    msgName = "CREATE_SERVICE";
                    break;
                case 115:
                    msgName = "SERVICE_ARGS";
                    break;
                case 116:
                    msgName = "STOP_SERVICE";
                    break;
                case 118:
                    msgName = "CONFIGURATION_CHANGED";
                    break;
                case 119:
                    msgName = "CLEAN_UP_CONTEXT";
                    break;
                case 120:
                    msgName = "GC_WHEN_IDLE";
                    break;
                case 121:
                    msgName = "BIND_SERVICE";
                    break;
                case 122:
                    msgName = "UNBIND_SERVICE";
                    break;
                case 123:
                    msgName = "DUMP_SERVICE";
                    break;
                case 124:
                    msgName = "LOW_MEMORY";
                    break;
                case 125:
                    msgName = "ACTIVITY_CONFIGURATION_CHANGED";
                    break;
                case 126:
                    msgName = "RELAUNCH_ACTIVITY";
                    break;
                case 127:
                    msgName = "PROFILER_CONTROL";
                    break;
                case 128:
                    msgName = "CREATE_BACKUP_AGENT";
                    break;
                case 129:
                    msgName = "DESTROY_BACKUP_AGENT";
                    break;
                case 130:
                    msgName = "SUICIDE";
                    break;
                case 131:
                    msgName = "REMOVE_PROVIDER";
                    break;
                case 132:
                    msgName = "ENABLE_JIT";
                    break;
                case 133:
                    msgName = "DISPATCH_PACKAGE_BROADCAST";
                    break;
                case 134:
                    msgName = "SCHEDULE_CRASH";
                    break;
                case 135:
                    msgName = "DUMP_HEAP";
                    break;
                case 136:
                    msgName = "DUMP_ACTIVITY";
                    break;
                case 137:
                    msgName = "SLEEPING";
                    break;
                case 138:
                    msgName = "SET_CORE_SETTINGS";
                    break;
                case 139:
                    msgName = "UPDATE_PACKAGE_COMPATIBILITY_INFO";
                    break;
                case 140:
                    msgName = "TRIM_MEMORY";
                    break;
                case 141:
                    msgName = "DUMP_PROVIDER";
                    break;
                case 142:
                    msgName = "UNSTABLE_PROVIDER_DIED";
                    break;
                case 143:
                    msgName = "REQUEST_ASSIST_CONTEXT_EXTRAS";
                    break;
                case 144:
                    msgName = "TRANSLUCENT_CONVERSION_COMPLETE";
                    break;
                case 145:
                    msgName = "INSTALL_PROVIDER";
                    break;
                case 146:
                    msgName = "ON_NEW_ACTIVITY_OPTIONS";
                    break;
                case 147:
                    msgName = "CANCEL_VISIBLE_BEHIND";
                    break;
                case 148:
                    msgName = "BACKGROUND_VISIBLE_BEHIND_CHANGED";
                    break;
                case 149:
                    msgName = "ENTER_ANIMATION_COMPLETE";
                    break;
                default:
                    msgName = Integer.toString(msg.what);
                    break;
            }

            FileUtils.log("HCallBack msg.what : " + msgName + " " + msg.what);
            // Only 100 (LAUNCH_ACTIVITY) is acted on; the other listed cases and the default just
            // reach the final return.
            switch (msg.what) {
                case 100: {
                    // msg.obj is the launch record; the helper reads and writes its intent,
                    // activity info and package info.
                    ActivityLaunchIntentHelper activityLaunchIntentHelper = new ActivityLaunchIntentHelper(msg.obj);
                    Intent intent = activityLaunchIntentHelper.getIntent();
                    // A proxy intent carries the intent that should really be delivered under
                    // key_deliver_intent.
                    boolean isProxyIntent = intent.getBooleanExtra("key_proxy_flag", false);

                    if (isProxyIntent) {
                        // delegate the intent
                        Intent deliverIntent = intent.getParcelableExtra("key_deliver_intent");
                        // If no plugin activity resolves the intent, the record is left unchanged.
                        ActivityInfo activityInfo = PluginManager.getInstance().resolveActivityInfo(deliverIntent);

                        if (activityInfo != null) {
                            // The record gets the delivered intent, the resolved plugin
                            // ActivityInfo and the plugin's packageInfo in place of the proxy's
                            // values.
                            activityLaunchIntentHelper.setIntent(deliverIntent);
                            activityLaunchIntentHelper.setActivityInfo(activityInfo);
                            activityLaunchIntentHelper.setPackageInfo(pluginPackageInfo.packageInfo);
                            FileUtils.log("launch activity : "+activityInfo.name);
                        }
                        // Leaves the switch, so the message still reaches the final return false.
                        break;

                    } else if (intent.getComponent() != null)  {
                        String className = intent.getComponent().getClassName();
                        // A stub class name marks a placeholder launch; ActivityRouter is asked
                        // for the ActivityInfo to use in its place.
                        boolean needRecoverComponent = ActivityRouteChecker.isStubActivity(className);
                        if (needRecoverComponent) {
                            //use activity router to resolve the stub activity
                            ActivityInfo activityInfo = ActivityRouter.resolveActivity(intent);
                            // As on the proxy path, the record changes only when a route resolves,
                            // though the delivered intent is read either way.
                            Intent deliverIntent = intent.getParcelableExtra("key_deliver_intent");
                            if (activityInfo != null) {
                                activityLaunchIntentHelper.setIntent(deliverIntent);
                                activityLaunchIntentHelper.setActivityInfo(activityInfo);
                                activityLaunchIntentHelper.setPackageInfo(pluginPackageInfo.packageInfo);
                            }
                            // Both branches return false directly, so the handler's own processing
                            // of the launch still runs.
                            return false;
                        } else {
                            return false;
                        }
                    }
                }
                case 114: {
                    break;
                }
                case 115: {
                    break;
                }
                case 121: {
                    break;
                }
                case 122: {
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }
}
