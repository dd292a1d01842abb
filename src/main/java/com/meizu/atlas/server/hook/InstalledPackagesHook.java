/*
 * Adds the plugin's PackageInfo to the result of a package-list call after the real call has run.
 * A result that FileUtils.isParcelableSlice accepts is handled by reflection: on API 18 and later
 * its list from getList is extended in place. On older releases a last slice is rebuilt with the
 * plugin entry and substituted via setFakedResult. A plain List result is extended in place. Each
 * path adds the entry only when the first argument is a Number. Exceptions are logged, and
 * BaseHook's afterInvoke is then called.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.plugin.PluginManager;
import com.meizu.gamesdk.update.FileUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class InstalledPackagesHook extends BaseHook {
    public InstalledPackagesHook(Context context) {
        super(context);
    }

    @Override
    protected final void afterInvoke(Object o, Method method, Object[] args, Object res) {
        try {
            if (res != null&& FileUtils.isParcelableSlice(res)) {
                // From API 18 the list returned by getList is extended in place, so res itself
                // carries the plugin entry and no faked result is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    List list = (List) ReflectionHelper.on(res).call("getList").get();
                    // The plugin is only added when the first argument is a number, taken here
                    // as the flags form of the call.
                    if (args.length >0 && args[0] instanceof Number) {
                        list.add(PluginManager.getInstance().packageInfo);
                    }
                } else {
                    // Older slices are driven through four methods looked up by name; getMethod
                    // throws if any is absent, and the catch below logs it.
                    Method mIsLastSliceMethod = res.getClass().getMethod("isLastSlice");
                    Method mSetLastSliceMethod = res.getClass().getMethod("setLastSlice", boolean.class);
                    Method mAppendMethod = res.getClass().getMethod("append", Parcelable.class);
                    Method mPopulateListMethod = res.getClass().getMethod("populateList", List.class, Parcelable.Creator.class);

                    // Making each method accessible lets the invoke calls below run without an
                    // access exception.
                    if (!mSetLastSliceMethod.isAccessible()) {
                        mSetLastSliceMethod.setAccessible(true);
                    }
                    if (!mPopulateListMethod.isAccessible()) {
                        mPopulateListMethod.setAccessible(true);
                    }
                    if (!mIsLastSliceMethod.isAccessible()) {
                        mIsLastSliceMethod.setAccessible(true);
                    }
                    if (!mAppendMethod.isAccessible()) {
                        mAppendMethod.setAccessible(true);
                    }

                    // Only the last slice is rebuilt, so in a multi-slice result the plugin entry
                    // appears once, after every real entry.
                    if ((boolean) mIsLastSliceMethod.invoke(res)) {
                        if( args.length >0 && args[0] instanceof Number) {
                            PackageInfo pkgInfo = PluginManager.getInstance().packageInfo;
                            // rebuild the last slice with the plugin's package appended
                            List list = new ArrayList();
                            mPopulateListMethod.invoke(res, list, PackageInfo.CREATOR);
                            list.add(pkgInfo);

                            // The new slice is built with the no-argument constructor and receives
                            // the old entries plus the plugin entry. It is marked last, so it
                            // keeps the last-slice state of the res it replaces.
                            Object newSlice = res.getClass().newInstance();
                            for (PackageInfo info : (List<PackageInfo>) list) {
                                mAppendMethod.invoke(newSlice, info);
                            }
                            mSetLastSliceMethod.invoke(newSlice, true);
                            setFakedResult(newSlice);
                        }
                    }
                }
            } else if (res instanceof List&& args.length >0 && args[0] instanceof Number) {
                PackageInfo pkgInfo = PluginManager.getInstance().packageInfo;
                ((List) res).add(pkgInfo);
            }


        } catch (Exception e) {
            // Exceptions are logged, not rethrown, so the call to BaseHook below still happens.
            Log.w("afterInvoke", e);
        }
        super.afterInvoke(o, method, args, res);
    }

}
