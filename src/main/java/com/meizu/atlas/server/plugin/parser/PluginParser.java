/*
 * Joins two views of one plugin APK. The first is the manifest parsed once in the constructor,
 * which gives class names and intent filters. The second is the PluginPackageInfo passed in, whose
 * component infos are what callers get back. find matches the two by class name and also requires
 * the parsed package name. queryIntent walks one kind of parsed component, keeps those that an
 * intent names or matches, and wraps each one that has a plugin info in a ResolveInfo.
 */
package com.meizu.atlas.server.plugin.parser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.meizu.atlas.server.plugin.PluginPackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plugin APK's manifest as the package parser reads it, for its intent filters; the component
 * infos handed out are the plugin's patched ones (PluginPackageInfo).
 */
public class PluginParser {

    /**
     * These are the kinds for queryIntent. Any value other than ACTIVITIES, RECEIVERS or SERVICES
     * picks the provider lists.
     */
    public static final int ACTIVITIES = 0, RECEIVERS = 1, PROVIDERS = 2, SERVICES = 3;

    private final PluginPackageInfo plugin;
    private final PackageParser.Package pkg;

    public PluginParser(Context context, PluginPackageInfo plugin, File apkFile) throws Exception {
        this.plugin = plugin;
        // The parse uses flags 0. Every later query reads this one parsed result.
        this.pkg = new PackageParser().parsePackage(apkFile, 0);
    }

    public String getPackageName() {
        return pkg.packageName;
    }

    public ApplicationInfo getApplicationInfo(int flags) {
        return plugin.getPackageInfo(flags).applicationInfo;
    }

    /** An activity or a receiver of the plugin, or null. */
    public ActivityInfo getActivityInfo(ComponentName component, int flags) {
        // Activities are searched before receivers, so a class listed in both comes back as the
        // activity.
        ActivityInfo info = (ActivityInfo) find(plugin.getPackageInfo(flags).activities, component);
        return info != null ? info : (ActivityInfo) find(plugin.getPackageInfo(flags).receivers, component);
    }

    public ServiceInfo getServiceInfo(ComponentName component, int flags) {
        return (ServiceInfo) find(plugin.getPackageInfo(flags).services, component);
    }

    public ProviderInfo getProviderInfo(ComponentName component, int flags) {
        return (ProviderInfo) find(plugin.getPackageInfo(flags).providers, component);
    }

    /**
     * Matches by class name alone, not by package. It returns a new list of the first matching
     * receiver's filters, so callers can change the list without touching the parsed package. It
     * returns null when no receiver has that name.
     */
    public List<IntentFilter> getReceiverIntentFilters(ActivityInfo receiverInfo) {
        for (PackageParser.Activity receiver : pkg.receivers) {
            if (receiver.className.equals(receiverInfo.name)) {
                return new ArrayList<IntentFilter>(receiver.intents);
            }
        }
        return null;
    }

    private ComponentInfo find(ComponentInfo[] infos, ComponentName component) {
        // Returns null for a null array or for a component of another package; otherwise it
        // returns the first info whose name equals the class name.
        if (infos != null && pkg.packageName.equals(component.getPackageName())) {
            for (ComponentInfo info : infos) {
                if (info.name.equals(component.getClassName())) {
                    return info;
                }
            }
        }
        return null;
    }

    /** The plugin's activities, receivers, providers or services that the intent reaches. */
    List<ResolveInfo> queryIntent(Intent intent, String resolvedType, int kind) {
        List<? extends PackageParser.Component<? extends PackageParser.IntentInfo>> components =
                kind == ACTIVITIES ? pkg.activities : kind == RECEIVERS ? pkg.receivers
                : kind == SERVICES ? pkg.services : pkg.providers;
        // These infos are read from the plugin's packageInfo field directly rather than through
        // getPackageInfo.
        ComponentInfo[] infos = kind == ACTIVITIES ? plugin.packageInfo.activities
                : kind == RECEIVERS ? plugin.packageInfo.receivers
                : kind == SERVICES ? plugin.packageInfo.services : plugin.packageInfo.providers;
        List<ResolveInfo> found = new ArrayList<ResolveInfo>();
        // With an explicit component, only that component is kept, with MATCH_CATEGORY_EMPTY, no
        // filter and priority 0; intent filters are not consulted.
        ComponentName explicit = intent.getComponent();
        for (PackageParser.Component<? extends PackageParser.IntentInfo> component : components) {
            // A parsed component with no same-named plugin info gets null here and is dropped at
            // the match check.
            ComponentInfo info = find(infos, new ComponentName(pkg.packageName, component.className));
            IntentFilter filter = null;
            int match = IntentFilter.MATCH_CATEGORY_EMPTY;
            if (explicit != null) {
                if (!explicit.equals(new ComponentName(pkg.packageName, component.className))) {
                    continue;
                }
            } else {
                // Starting at -1 drops a component that has no filters. The first filter with a
                // non-negative result wins and the rest are not tried. For example, filters A (no
                // match, negative) and B (match) give filter B and B's priority.
                match = -1;
                for (IntentFilter candidate : component.intents) {
                    match = candidate.match(intent.getAction(), resolvedType, intent.getScheme(), intent.getData(),
                            intent.getCategories(), "PluginParser");
                    if (match >= 0) {
                        filter = candidate;
                        break;
                    }
                }
            }
            if (match >= 0 && info != null) {
                ResolveInfo resolveInfo = new ResolveInfo();
                if (kind == PROVIDERS) {
                    resolveInfo.providerInfo = (ProviderInfo) info;
                } else if (kind == SERVICES) {
                    resolveInfo.serviceInfo = (ServiceInfo) info;
                } else {
                    // Receivers share the activityInfo slot with activities, since ActivityInfo
                    // describes both.
                    resolveInfo.activityInfo = (ActivityInfo) info;
                }
                resolveInfo.filter = filter;
                resolveInfo.priority = filter == null ? 0 : filter.getPriority();
                resolveInfo.match = match;
                found.add(resolveInfo);
            }
        }
        // Results keep the parsed manifest's order; they are not sorted by priority or match.
        return found;
    }
}
