/*
 * Keeps a registry of loaded plugin APKs for the whole process and answers component and intent
 * queries for them. loadPlugin loads each APK path once into a PluginPackageInfo and stores it by
 * path. It then registers a PluginParser under the plugin's package name, makes the plugin
 * current, and posts a MakeApplicationTask to the main thread to build the plugin's Application.
 * The intent and component queries search the registered parsers through IntentResolver, while
 * isPluginPackage and getPackageInfo look only at the current plugin. Most query methods log
 * failures and return null or an empty list instead of throwing.
 */
package com.meizu.atlas.server.plugin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.meizu.atlas.comparator.MainThreadDispatcher;
import com.meizu.atlas.server.plugin.parser.IntentResolver;
import com.meizu.atlas.server.plugin.parser.PluginParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {

    private final static String TAG = PluginManager.class.getSimpleName();

    /**
     * Created lazily by getInstance; getCurrentPlugin reads it without creating it.
     */
    private static PluginManager instance;

    /**
     * Set only when loadPlugin loads a path it has not seen before, so loading an earlier path
     * again does not make that plugin current.
     */
    PluginPackageInfo currentPlugin;
    /**
     * The current plugin's parser and package info, which the package manager hooks answer from;
     * the plugin keeps packageInfo current when it parses again.
     */
    public PluginParser packageManager;
    public PackageInfo packageInfo;

    /**
     * Maps an APK path to its PluginPackageInfo. An entry is added only after load() returns, so a
     * failed load is not cached and is tried again on the next call.
     */
    private final Map plugins = new ConcurrentHashMap();

    /**
     * Maps a package name to its PluginParser for every loaded plugin. A second plugin with the
     * same package name replaces the first one here.
     */
    private Map parsers = Collections.synchronizedMap(new HashMap(4));

    /**
     * Application context, null until the first loadPlugin call; the query methods and
     * killProcesses read it.
     */
    Context context;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }

        return instance;
    }

    public static PluginPackageInfo getCurrentPlugin() {
        return instance != null ? instance.currentPlugin : null;
    }

    /**
     * For a path already loaded, returns the cached info without touching currentPlugin or posting
     * a task; for a null path, returns null. Exceptions from PluginPackageInfo.load reach the
     * caller.
     */
    public static synchronized PluginPackageInfo loadPlugin(Context context, String apkPath)
    {
        if (apkPath == null) {
            return null;
        }
        PluginManager pluginManager = getInstance();
        pluginManager.context = context.getApplicationContext();

        PluginPackageInfo pluginPackageInfo = pluginManager.getPlugin(apkPath);
        if (pluginPackageInfo == null) {
            Context applicationContext = context.getApplicationContext();

            pluginPackageInfo = pluginManager.getPlugin(apkPath);
            if (pluginPackageInfo == null) {
                pluginPackageInfo = new PluginPackageInfo();
                pluginPackageInfo.apkPath = apkPath;
                pluginPackageInfo.context = applicationContext;
                pluginPackageInfo.load();
                pluginManager.plugins.put(apkPath, pluginPackageInfo);
            }

            try {
                // This parser is built separately from the one load() stores in
                // pluginPackageInfo.parser, and only this one is registered for the query methods.
                // If it fails, the plugin stays loaded and current, but the queries cannot find
                // it.
                PluginParser parser = new PluginParser(context.getApplicationContext(), pluginPackageInfo, new File(apkPath));
                pluginManager.parsers.put(parser.getPackageName(), parser);
            }
            catch (Exception e) {
                Log.w(TAG, e);
            }
            // The posted task takes currentPlugin when it is posted.
            pluginManager.currentPlugin = pluginPackageInfo;
            // packageManager is null when load() could not build its parser.
            pluginManager.packageManager = pluginPackageInfo.parser;
            pluginManager.packageInfo = pluginPackageInfo.packageInfo;
            // The Application is created later on the main thread, so it does not exist yet when
            // loadPlugin returns.
            MainThreadDispatcher.post(new MakeApplicationTask(pluginManager));
        }

        return pluginPackageInfo;
    }

    private PluginPackageInfo getPlugin(String apkPath)
    {
        return plugins.isEmpty() ? null : (PluginPackageInfo)plugins.get(apkPath);
    }

    /** The current plugin's package info, parsed again when flags asks for more. */
    public final PackageInfo getPackageInfo(int flags) {
        // Requires a loaded plugin, because currentPlugin is dereferenced without a check.
        return currentPlugin.getPackageInfo(flags);
    }

    public static boolean isPluginPackage(String packageName) {
        PluginPackageInfo currentPlugin = getCurrentPlugin();
        // Compares only against the current plugin, so plugins loaded earlier count as non-plugin
        // packages here.
        return (currentPlugin != null) && (currentPlugin.getPackageName().equals(packageName));
    }

    public static boolean isPluginComponent(ComponentName componentName) {
        return componentName == null ? false : isPluginPackage(componentName.getPackageName());
    }

    /**
     * Searches every registered parser and lets IntentResolver pick the best match. The same call
     * serves both activity and service intents, so each caller reads the info field it needs.
     */
    private ResolveInfo resolveFirstActivity(Intent intent)
    {
        try {
            List list = IntentResolver.queryIntent(context, parsers, intent);
            if ((list != null) && (list.size() > 0)) {
                return IntentResolver.selectBest(list);
            }
        } catch (Exception e) {
            logException(e);
        }

        return null;
    }

    public final List queryActivities(Intent intent, int flags) {
        try {
            return IntentResolver.queryIntentActivities(context, parsers, intent, flags);
        } catch (Exception e) {
            logException(e);
        }

        return null;
    }

    public final List queryReceivers(Intent intent, int flags) {
        try {
            return IntentResolver.queryIntentReceivers(context, parsers, intent, flags);
        } catch (Exception e) {
            logException(e);
        }

        return null;
    }

    public final List queryProviders(Intent intent, int flags) {
        try {
            return IntentResolver.queryIntentProviders(context, parsers, intent, flags);
        } catch (Exception e) {
            logException(e);
        }

        return null;
    }

    public final ActivityInfo resolveActivityInfo(Intent intent)
    {
        ActivityInfo activityInfo = null;
        try
        {
            // An explicit component is looked up directly in its package's parser. Otherwise the
            // MIME type is resolved first, so that filters based on type can match.
            if (intent.getComponent() != null) {
                activityInfo = getActivityInfo(intent.getComponent());
            } else {
                intent.resolveTypeIfNeeded(context.getContentResolver());

                ResolveInfo resolveInfo = resolveFirstActivity(intent);
                if (resolveInfo != null) {
                    if (resolveInfo.activityInfo != null) {
                        activityInfo = resolveInfo.activityInfo;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "selectStubActivityInfo", e);
        }

        return activityInfo;
    }

    public final ServiceInfo resolveServiceInfo(Intent intent)
    {
        ServiceInfo serviceInfo = null;
        try
        {
            if (intent.getComponent() != null) {
                serviceInfo = getServiceInfo(intent.getComponent());
            } else {
                intent.resolveTypeIfNeeded(context.getContentResolver());

                // A match that carries only activityInfo yields null here.
                ResolveInfo resolveInfo = resolveFirstActivity(intent);
                if (resolveInfo != null) {
                    if (resolveInfo.serviceInfo != null) {
                        serviceInfo = resolveInfo.serviceInfo;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "resolveServiceInfo", e);
        }

        return serviceInfo;
    }

    /**
     * Kills every process other than this one whose package list holds packageName, and returns
     * true if at least one kill was requested.
     */
    public final boolean killProcesses(String packageName)
    {
        boolean killed = false;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.pkgList != null) {
                // The array is copied before sorting so the system's array keeps its order;
                // binarySearch works only on the sorted copy.
                String[] pkgList = Arrays.copyOf(runningAppProcessInfo.pkgList, runningAppProcessInfo.pkgList.length);
                Arrays.sort(pkgList);
                if (Arrays.binarySearch(pkgList, packageName) >= 0) {
                    if (runningAppProcessInfo.pid != android.os.Process.myPid()) {
                        android.os.Process.killProcess(runningAppProcessInfo.pid);
                        killed = true;
                    }
                }
            }
        }
        return killed;
    }

    public final ActivityInfo getActivityInfo(ComponentName componentName)
    {
        try {
            if (componentName.getPackageName() != null)
            {
                // Only the parser registered for the component's package is asked, so an unknown
                // package gives null.
                PluginParser pluginParser = (PluginParser)parsers.get(componentName.getPackageName());
                if (pluginParser != null) {
                    return pluginParser.getActivityInfo(componentName, 0);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    public final ServiceInfo getServiceInfo(ComponentName componentName)
    {
        try {
            if (componentName.getPackageName() != null)
            {
                PluginParser pluginParser = (PluginParser)parsers.get(componentName.getPackageName());
                if (pluginParser != null) {
                    return pluginParser.getServiceInfo(componentName, 0);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    public final List getReceiverIntentFilters(ActivityInfo receiverInfo)
    {
        if (receiverInfo.packageName != null)
        {
            PluginParser parser = (PluginParser)parsers.get(receiverInfo.packageName);
            if (parser != null)
            {
                List list = parser.getReceiverIntentFilters(receiverInfo);
                if ((list != null) && (list.size() > 0)) {
                    // A new list is returned on every call and is empty when the package or
                    // receiver is unknown, so callers can change it without touching the parser's
                    // list.
                    return new ArrayList(list);
                }
            }
        }

        return new ArrayList(0);
    }

    private static void logException(Exception e) {
        Log.w(TAG, e);
    }
}
