/*
 * Loads one plugin APK into the running process and holds what the plugin needs afterwards. load
 * parses the archive through the PackageManager and rewrites every ApplicationInfo so its paths,
 * data directory, uid and meta-data point at the APK and this process. It then extracts the native
 * libraries, builds a PluginClassLoader, and gets a LoadedApk from ActivityThreadHelper with that
 * loader installed. getPackageInfo widens the parse flags on demand and keeps PluginManager's copy
 * in step, and registerReceivers turns the manifest's receivers into registered BroadcastReceiver
 * instances. apkPath and context must be set before load runs.
 */
package com.meizu.atlas.server.plugin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.atlas.apk.LoadedApkWrapper;
import com.meizu.atlas.hook.ActivityThreadHelper;
import com.meizu.atlas.loader.PluginClassLoader;
import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.plugin.parser.PluginParser;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;

public class PluginPackageInfo {

    private final static String TAG = PluginPackageInfo.class.getSimpleName();

    public PackageInfo packageInfo;

    public PluginParser parser;

    /**
     * The starting flag set shared by every instance; getPackageInfo only ever adds bits to the
     * instance copy and never removes any.
     */
    private static int initialFlags = 17551;
    private int flags = initialFlags;

    /**
     * apk文件路径
     */
    public String apkPath;
    /**
     * 插件的ClassLoader
     */
    public PluginClassLoader classLoader;
    /**
     * PluginPackageInfo类对应的Context
     */
    public Context context;
    /**
     * 插件的Application
     */
    public Application application;
    /**
     * 根据applicationInfo创建的LoadedApk
     */
    public Object loadedApk;
    public final HashMap extras = new HashMap();

    /**
     * The order of steps matters: packageInfo must be parsed before getDataDir can name the data
     * directory, and the class loader must exist before it is installed in the LoadedApk. A
     * missing file or an archive that cannot be parsed throws before any directory or loader is
     * created.
     */
    public final void load() {
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            throw new InvalidParameterException("Could not found apk from:" + apkPath);
        }

        packageInfo = loadArchiveInfo(flags);

        if (packageInfo == null) {
            throw new RuntimeException("Make sure this application package is complete! :" + apkPath);
        }

        // Patching happens before getPackageInfoNoCheck, so the LoadedApk is built from the APK
        // paths and this process's uid.
        patchAllApplicationInfos();

        // The plugin data directory is <host dataDir>/<plugin package name>.
        File dataDir = new File(getDataDir());

        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        String nativeLibDirPath = getNativeLibDir();
        if(!(TextUtils.isEmpty(apkPath))&&!(TextUtils.isEmpty(nativeLibDirPath))){
            NativeLibExtractor.extractNativeLibs(apkPath,nativeLibDirPath);
        } else{
            Log.d(TAG,"interrupt, source apk path or output path of native libs cannot be empty");
        }

        // Receives the same native library directory that extraction has just filled.
        classLoader = new PluginClassLoader(apkPath,
                context.getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath(), getNativeLibDir(), getClass().getClassLoader());

        Object compatibilityInfo = ReflectionHelper.on(context.getResources())
                .call("getCompatibilityInfo").get();

        ActivityThreadHelper.getInstance();
        Object apk = ActivityThreadHelper.getPackageInfoNoCheck(packageInfo.applicationInfo, compatibilityInfo);

        LoadedApkWrapper loaderWrapper = new LoadedApkWrapper(apk);

        // The plugin class loader replaces the LoadedApk's own, so classes loaded through this
        // LoadedApk come from the plugin loader.
        loaderWrapper.setClassLoader(classLoader);

        loadedApk = apk;

        // If the parser cannot be built, the error is logged and parser is left null instead of
        // failing the load.
        parser = createParser(context.getApplicationContext(), apkFile);
    }

    private PluginParser createParser(Context context, File file) {
        PluginParser parser = null;
        try {
            parser = new PluginParser(context, this, file);
        } catch (Exception e) {
            Log.e(TAG, "create plugin parser error!", e);
        }
        return parser;
    }

    /**
     * Returns the cached info when the requested flags are already included. Otherwise it ORs them
     * in and reparses, e.g. held 0x1, asked 0x4, reload with 0x5. A fresh parse must be patched
     * again; a failed one gives null. If packageInfo is null but the flags add nothing, null is
     * returned without loading.
     */
    public final PackageInfo getPackageInfo(int flags) {
        if ((packageInfo != null) && ((this.flags | flags) == this.flags)) {
            return packageInfo;
        }

        if ((this.flags | flags) != this.flags) {
            this.flags |= flags;
            packageInfo = loadArchiveInfo(this.flags);
            if (packageInfo != null) {
                patchAllApplicationInfos();
            }
            // PluginManager's hook field is updated only while this plugin is current.
            if (PluginManager.getCurrentPlugin() == this) {
                PluginManager.getInstance().packageInfo = packageInfo;
            }
        }
        return packageInfo;

    }


    private void patchAllApplicationInfos() {
        // The top-level ApplicationInfo is patched first, and its meta-data is also copied into
        // each component's info.
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        patchApplicationInfo(appInfo);

        if (packageInfo.activities != null) {
            for (ActivityInfo a : packageInfo.activities) {
                patchApplicationInfo(a.applicationInfo);
            }
        }

        if (packageInfo.receivers != null) {

            for (ActivityInfo a : packageInfo.receivers) {
                patchApplicationInfo(a.applicationInfo);
            }
        }

        if (packageInfo.providers != null) {
            for (ProviderInfo p : packageInfo.providers) {
                patchApplicationInfo(p.applicationInfo);
            }
        }

        if (packageInfo.services != null) {
            for (ServiceInfo service : packageInfo.services) {
                patchApplicationInfo(service.applicationInfo);
            }
        }
    }

    /**
     * Each component gets the package-level meta-data, which replaces any meta-data of its own.
     */
    private void patchApplicationInfo(ApplicationInfo info) {
        ApplicationInfo hostInfo = packageInfo.applicationInfo;

        //修改ApplicationInfo的dataDir, sourceDir, publicSourceDir, uid, metaData属性
        info.dataDir = getDataDir();
        info.publicSourceDir = apkPath;
        info.sourceDir = apkPath;
        // Uses the uid of this process, so the plugin's components carry the host's uid.
        info.uid = android.os.Process.myUid();
        info.metaData = hostInfo.metaData;
    }

    private PackageInfo loadArchiveInfo(int flags) {
        // Only parses the archive and installs nothing; it returns null when the archive cannot be
        // parsed.
        return context.getPackageManager().getPackageArchiveInfo(apkPath, flags);
    }

    public final String getNativeLibDir() {
        // Every plugin shares one plugin_lib directory, so extracting another plugin replaces a
        // library with the same file name.
        return context.getDir("plugin_lib", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public final String getDataDir() {
        // Needs packageInfo, so it can only be used after load has parsed the archive.
        return context.getApplicationInfo().dataDir + File.separatorChar + packageInfo.packageName;
    }

    public final String getPackageName() {
        return packageInfo.packageName;
    }

    public final String getHostPackageName() {
        return context.getApplicationInfo().packageName;
    }

    /** Application Receiver */

    public final void registerReceivers(Application app) {
        this.application = app;

        createReceiverInstancesAndRegister(app, packageInfo.receivers);
    }

    private void createReceiverInstancesAndRegister(Application app, ActivityInfo[] activityInfos) {
        if (activityInfos == null || activityInfos.length <= 0) {
            return;
        }

        List<IntentFilter> intentFilters;
        for (ActivityInfo info : activityInfos) {
            // Filters come from the parser PluginManager registered under the receiver's package;
            // a receiver with no filters is not created.
            intentFilters = PluginManager.getInstance().getReceiverIntentFilters(info);
            if (intentFilters == null || intentFilters.size() <= 0) {
                continue;
            }

            try {
                // Creates one instance per receiver and registers it once per filter, so it gets
                // every broadcast that any of its filters matches. Class loading and access
                // failures skip only this receiver.
                BroadcastReceiver receiver = (BroadcastReceiver) classLoader.loadClass(info.name).newInstance();
                for (IntentFilter intentFilter : intentFilters) {
                    app.registerReceiver(receiver, intentFilter);
                }
            } catch (InstantiationException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, e);
            }

        }
    }
}
