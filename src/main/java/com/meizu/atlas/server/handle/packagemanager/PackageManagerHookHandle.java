/*
 * Fills the handler map for the package manager: eleven call names go to hooks chosen by the kind
 * of answer (package, application or component info, installed list, enabled setting, package
 * name), and a BaseHook proxy runs each through doHookInner instead of calling the service
 * directly.
 */
package com.meizu.atlas.server.handle.packagemanager;

import android.content.Context;

import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.hook.ActivityInfoHook;
import com.meizu.atlas.server.hook.ApplicationInfoHook;
import com.meizu.atlas.server.hook.ComponentEnabledHook;
import com.meizu.atlas.server.hook.InstalledPackagesHook;
import com.meizu.atlas.server.hook.PackageInfoHook;
import com.meizu.atlas.server.hook.PackageNameHook;
import com.meizu.atlas.server.hook.PackageNameReplaceHook;
import com.meizu.atlas.server.hook.ProviderInfoHook;
import com.meizu.atlas.server.hook.ServiceInfoHook;

/**
 * The package manager's methods: the plugin's package and components are answered from the plugin
 * manager, the installed packages gain the plugin, and a plugin package name in a uid or gids
 * query stands for the host.
 */
public class PackageManagerHookHandle extends BaseHookHandle {

    public PackageManagerHookHandle(Context context) {
        super(context);
    }

    @Override
    protected void registerHandlers() {
        methodHandlers.put("getPackageInfo", new PackageInfoHook(hostContext));
        methodHandlers.put("getApplicationInfo", new ApplicationInfoHook(hostContext));
        methodHandlers.put("getActivityInfo", new ActivityInfoHook(hostContext));
        // Receivers share ActivityInfoHook because the platform describes a receiver with
        // ActivityInfo, just as it does an activity.
        methodHandlers.put("getReceiverInfo", new ActivityInfoHook(hostContext));
        methodHandlers.put("getServiceInfo", new ServiceInfoHook(hostContext));
        methodHandlers.put("getProviderInfo", new ProviderInfoHook(hostContext));
        methodHandlers.put("getInstalledPackages", new InstalledPackagesHook(hostContext));
        methodHandlers.put("getComponentEnabledSetting", new ComponentEnabledHook(hostContext));
        // getPackageUid and getPackageGids use PackageNameReplaceHook, the class ServiceHookHandle
        // uses for getPackageInfo, while getPackageInfo here has its own PackageInfoHook.
        methodHandlers.put("getPackageUid", new PackageNameReplaceHook(hostContext));
        methodHandlers.put("getPackageGids", new PackageNameReplaceHook(hostContext));
        // getInstallerPackageName uses PackageNameHook, a different class from
        // PackageNameReplaceHook.
        methodHandlers.put("getInstallerPackageName", new PackageNameHook(hostContext));
    }
}
