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
     * Created eagerly at class load, so install always hands the same callback instance to the
     * handler.
     */
    private static HandlerCallbackInstaller INSTANCE = new HandlerCallbackInstaller();

    public static void install() {
        // Ensures the helper singleton exists before setHandlerCallback reads INSTANCE; without it
        // the first access throws.
        ActivityThreadHelper.getInstance();
        ActivityThreadHelper.setHandlerCallback(INSTANCE);
    }

    /**
     * Always returns false, so the handler still runs its own handling of every message after this
     * callback has adjusted msg.obj.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final boolean handleMessage(Message msg) {
        // With no current plugin every message passes through untouched.
        PluginPackageInfo pluginPackageInfo = PluginManager.getCurrentPlugin();
        if(pluginPackageInfo!=null) {
            String fixMsgWhat;
            // Maps message codes to names for logging only; unknown codes are logged as the number
            // itself.
            switch (msg.what) {
                case 100:
                    fixMsgWhat = "LAUNCH_ACTIVITY";
                    break;
                case 101:
                    fixMsgWhat = "PAUSE_ACTIVITY";
                    break;
                case 102:
                    fixMsgWhat = "PAUSE_ACTIVITY_FINISHING";
                    break;
                case 103:
                    fixMsgWhat = "STOP_ACTIVITY_SHOW";
                    break;
                case 104:
                    fixMsgWhat = "STOP_ACTIVITY_HIDE";
                    break;
                case 105:
                    fixMsgWhat = "SHOW_WINDOW";
                    break;
                case 106:
                    fixMsgWhat = "HIDE_WINDOW";
                    break;
                case 107:
                    fixMsgWhat = "RESUME_ACTIVITY";
                    break;
                case 108:
                    fixMsgWhat = "SEND_RESULT";
                    break;
                case 109:
                    fixMsgWhat = "DESTROY_ACTIVITY";
                    break;
                case 110:
                    fixMsgWhat = "BIND_APPLICATION";
                    break;
                case 111:
                    fixMsgWhat = "EXIT_APPLICATION";
                    break;
                case 112:
                    fixMsgWhat = "NEW_INTENT";
                    break;
                case 113:
                    fixMsgWhat = "RECEIVER";
                    break;
                case 114:
                    fixMsgWhat = "CREATE_SERVICE";
                    break;
                case 115:
                    fixMsgWhat = "SERVICE_ARGS";
                    break;
                case 116:
                    fixMsgWhat = "STOP_SERVICE";
                    break;
                case 118:
                    fixMsgWhat = "CONFIGURATION_CHANGED";
                    break;
                case 119:
                    fixMsgWhat = "CLEAN_UP_CONTEXT";
                    break;
                case 120:
                    fixMsgWhat = "GC_WHEN_IDLE";
                    break;
                case 121:
                    fixMsgWhat = "BIND_SERVICE";
                    break;
                case 122:
                    fixMsgWhat = "UNBIND_SERVICE";
                    break;
                case 123:
                    fixMsgWhat = "DUMP_SERVICE";
                    break;
                case 124:
                    fixMsgWhat = "LOW_MEMORY";
                    break;
                case 125:
                    fixMsgWhat = "ACTIVITY_CONFIGURATION_CHANGED";
                    break;
                case 126:
                    fixMsgWhat = "RELAUNCH_ACTIVITY";
                    break;
                case 127:
                    fixMsgWhat = "PROFILER_CONTROL";
                    break;
                case 128:
                    fixMsgWhat = "CREATE_BACKUP_AGENT";
                    break;
                case 129:
                    fixMsgWhat = "DESTROY_BACKUP_AGENT";
                    break;
                case 130:
                    fixMsgWhat = "SUICIDE";
                    break;
                case 131:
                    fixMsgWhat = "REMOVE_PROVIDER";
                    break;
                case 132:
                    fixMsgWhat = "ENABLE_JIT";
                    break;
                case 133:
                    fixMsgWhat = "DISPATCH_PACKAGE_BROADCAST";
                    break;
                case 134:
                    fixMsgWhat = "SCHEDULE_CRASH";
                    break;
                case 135:
                    fixMsgWhat = "DUMP_HEAP";
                    break;
                case 136:
                    fixMsgWhat = "DUMP_ACTIVITY";
                    break;
                case 137:
                    fixMsgWhat = "SLEEPING";
                    break;
                case 138:
                    fixMsgWhat = "SET_CORE_SETTINGS";
                    break;
                case 139:
                    fixMsgWhat = "UPDATE_PACKAGE_COMPATIBILITY_INFO";
                    break;
                case 140:
                    fixMsgWhat = "TRIM_MEMORY";
                    break;
                case 141:
                    fixMsgWhat = "DUMP_PROVIDER";
                    break;
                case 142:
                    fixMsgWhat = "UNSTABLE_PROVIDER_DIED";
                    break;
                case 143:
                    fixMsgWhat = "REQUEST_ASSIST_CONTEXT_EXTRAS";
                    break;
                case 144:
                    fixMsgWhat = "TRANSLUCENT_CONVERSION_COMPLETE";
                    break;
                case 145:
                    fixMsgWhat = "INSTALL_PROVIDER";
                    break;
                case 146:
                    fixMsgWhat = "ON_NEW_ACTIVITY_OPTIONS";
                    break;
                case 147:
                    fixMsgWhat = "CANCEL_VISIBLE_BEHIND";
                    break;
                case 148:
                    fixMsgWhat = "BACKGROUND_VISIBLE_BEHIND_CHANGED";
                    break;
                case 149:
                    fixMsgWhat = "ENTER_ANIMATION_COMPLETE";
                    break;
                default:
                    fixMsgWhat = Integer.toString(msg.what);
                    break;
            }

            FileUtils.log("HCallBack msg.what : " + fixMsgWhat + " " + msg.what);
            // Only code 100 is acted on; the other listed cases do nothing.
            switch (msg.what) {
                case 100: {
                    ActivityLaunchIntentHelper activityLaunchIntentHelper = new ActivityLaunchIntentHelper(msg.obj);
                    Intent intent = activityLaunchIntentHelper.getIntent();
                    // A proxy launch carries the real intent in key_deliver_intent; the launch
                    // record's intent, activity info and package info are swapped before the
                    // handler launches the activity.
                    boolean isProxyIntent = intent.getBooleanExtra("key_proxy_flag", false);

                    if (isProxyIntent) {
                        // delegate the intent
                        Intent deliverIntent = intent.getParcelableExtra("key_deliver_intent");
                        // If no plugin activity resolves the intent, the record is left unchanged.
                        ActivityInfo activityInfo = PluginManager.getInstance().resolveActivityInfo(deliverIntent);

                        if (activityInfo != null) {
                            activityLaunchIntentHelper.setIntent(deliverIntent);
                            activityLaunchIntentHelper.setActivityInfo(activityInfo);
                            activityLaunchIntentHelper.setPackageInfo(pluginPackageInfo.packageInfo);
                            FileUtils.log("launch activity : "+activityInfo.name);
                        }
                        break;

                    } else if (intent.getComponent() != null)  {
                        String className = intent.getComponent().getClassName();
                        // For stub activities the router decides the real target; if it resolves
                        // nothing the record is left unchanged.
                        boolean needRecoverComponent = ActivityRouteChecker.isStubActivity(className);
                        if (needRecoverComponent) {
                            //use activity router to resolve the stub activity
                            ActivityInfo activityInfo = ActivityRouter.resolveActivity(intent);
                            Intent deliverIntent = intent.getParcelableExtra("key_deliver_intent");
                            if (activityInfo != null) {
                                activityLaunchIntentHelper.setIntent(deliverIntent);
                                activityLaunchIntentHelper.setActivityInfo(activityInfo);
                                activityLaunchIntentHelper.setPackageInfo(pluginPackageInfo.packageInfo);
                            }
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
