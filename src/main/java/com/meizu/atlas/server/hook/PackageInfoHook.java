/*
 * Looks up the plugin's PackageInfo with the call's flags for a proxied call whose first argument
 * names a plugin package. It sets that as the faked result and returns true. A failed or null
 * lookup is logged, and the call then falls to BaseHook, as do calls naming other packages or
 * having no arguments.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;

import java.lang.reflect.Method;

public class PackageInfoHook extends BaseHook {

    private static  final String TAG = PackageInfoHook.class.getSimpleName();

    public PackageInfoHook(Context context) {
        super(context);
    }

    @Override
    protected final boolean beforeInvoke(Object o, Method method, Object[] args) throws ClassNotFoundException
    {
        PackageInfo info = null;
        if (null != args ) {
            String pkgName = null;
            if (args.length > 0) {
                // A null or non-String first argument leaves pkgName null, which skips the plugin
                // path below.
                pkgName = args[0] != null&&args[0] instanceof String ? (String) args[0] : null;
            }

            int flags = 0;
            if (args.length > 1) {
                // Flags default to 0 when absent or not a number.
                flags = args[1] != null&&args[1] instanceof Number ? ((Number) args[1]).intValue() : 0;
            }

            if (pkgName != null && PluginManager.isPluginPackage(pkgName)) {
                try{
                    // Exceptions from the lookup are logged rather than thrown, leaving info null
                    // so the fallback below runs.
                    info = PluginManager.getInstance().getPackageInfo(flags);
                }catch (Exception e){
                    Log.w(TAG, e);
                }
                if (info != null) {
                    setFakedResult(info);
                    return true;
                }else{
                    Log.i(TAG, "getPackageInfo(%s) fail,pkginfo is null " + pkgName);
                }
            }
        }
        return super.beforeInvoke(o, method, args);
    }

}
