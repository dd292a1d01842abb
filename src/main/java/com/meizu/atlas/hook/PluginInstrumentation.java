/*
 * An Instrumentation that wraps the process's existing one and is put in its place on the
 * ActivityThread through ActivityThreadHelper. Before an activity's or application's onCreate, it
 * adjusts the component's base context. It syncs the package manager and rewrites the package
 * names stored in the context and its ContentResolver to the package of the context given at
 * creation. For activities, this happens only while a plugin is current and the activity's package
 * differs from the plugin's; such activities are also hooked and may get a layout inflater
 * factory. Each override then hands the call on to the wrapped instrumentation.
 */
package com.meizu.atlas.hook;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import com.meizu.atlas.instrument.DelegatingInstrumentation;
import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.context.ActivityContextHelper;
import com.meizu.atlas.server.hooks.PackageContextHelper;
import com.meizu.atlas.server.plugin.PluginManager;
import com.meizu.atlas.server.plugin.PluginPackageInfo;
import com.meizu.atlas.layout.ViewInflaterFactory;

import java.lang.reflect.Field;

public class PluginInstrumentation extends DelegatingInstrumentation {
    private static String TAG = "PluginInstrumentation";
    private static PluginInstrumentation INSTANCE;
    /**
     * The context given to the first getInstance call; its package name is what both fix methods
     * write into other contexts, and later calls' contexts are ignored.
     */
    private Context context;

    private PluginInstrumentation(Instrumentation base, Context context) {
        super(base);
        this.context = context;
    }

    public static PluginInstrumentation getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PluginInstrumentation.class) {
                // With double-checked creation, the instrumentation that ActivityThread holds at
                // this moment becomes the wrapped base.
                if (INSTANCE == null) {
                    // Resolves the ActivityThread before getInstrumentation reads from it.
                    ActivityThreadHelper.getInstance();
                    INSTANCE = new PluginInstrumentation(ActivityThreadHelper
                            .getInstrumentation(), context);
                }
            }
        }
        return INSTANCE;
    }

    public static void install(Context context) {
        PluginInstrumentation instance = PluginInstrumentation.getInstance(context);
        ActivityThreadHelper.getInstance();
        ActivityThreadHelper.setInstrumentation(instance);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {

        final PluginPackageInfo pluginPackageInfo = PluginManager.getCurrentPlugin();

        if (pluginPackageInfo != null) {
            // An activity whose package matches the current plugin's is left as it is; only
            // activities reporting another package get their contexts adjusted.
            final boolean samePackage = pluginPackageInfo.getPackageName().equals(activity.getPackageName());
            if (!samePackage) {
                PackageContextHelper.syncPackageManager(activity);
                ActivityContextHelper.hookActivity(activity);
                try {
                    // Failures here are swallowed without logging, so one failing fix does not
                    // stop the other fix or the onCreate.
                    fixBaseContextOpsPackage(activity.getBaseContext());
                } catch (Exception e) {
                }
                try {
                    fixContentResolverPackage(activity.getBaseContext());
                } catch (Exception e) {
                    Log.e(TAG, "callActivityOnCreate:fixBaseContextImplContentResolverOpsPackage", e);
                }

                // A layout factory is set only when PluginManager has activity info for this
                // component, looked up by the application and the activity's class name.
                if (PluginManager.getCurrentPlugin() != null) {
                    Object activityInfoData = PluginManager.getInstance().getActivityInfo(new ComponentName(activity.getApplication(), activity.getClass().getName()));
                    if (activityInfoData != null) {
                        ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .setFactory(ViewInflaterFactory.getInstance());
                    }
                }
            }
        }

        // The wrapped instrumentation's onCreate runs in every case, after any adjustments.
        super.callActivityOnCreate(activity, icicle);
    }

    private void fixBaseContextOpsPackage(Context base) throws IllegalAccessException {
        // Skipped below ICE_CREAM_SANDWICH_MR1 or for a null context; otherwise mOpPackageName is
        // looked up on the context's runtime class.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1||base==null){
            return;
        }
        Field mOpPackageNameField = ReflectionHelper.findField(base.getClass(), "mOpPackageName");
        if (mOpPackageNameField != null) {
            Object mOpsPackageNameObj = mOpPackageNameField.get(base);
            if (mOpsPackageNameObj instanceof String) {
                String opsPackageName = (String) mOpsPackageNameObj;
                // Only a non-empty value that differs from the creation context's package is
                // replaced; for example, another package's name is overwritten, while an empty
                // value or one that already matches stays as it is.
                if (!TextUtils.isEmpty(opsPackageName) && !TextUtils.equals(opsPackageName, context.getPackageName())) {
                    mOpPackageNameField.set(base, context.getPackageName());
                    Log.i(TAG, "fixBaseContextImplOpsPackage OK!Context=," + context.getPackageName());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void fixContentResolverPackage(final Context base) throws IllegalAccessException {
        // Also returns early when the context already reports the creation context's package,
        // since its resolver then needs no change.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1||base==null|| TextUtils.equals(base.getPackageName(), context.getPackageName())){
            return;
        }
        Field mContentResolverField = ReflectionHelper.findField(base.getClass(), "mContentResolver");
        if (mContentResolverField != null) {
            Object mContentResolverObj = mContentResolverField.get(base);
            if (mContentResolverObj instanceof ContentResolver) {
                ContentResolver contentResolver = (ContentResolver) mContentResolverObj;
                // The field is looked up on ContentResolver itself, not on the resolver's runtime
                // class.
                Field mPackageNameField = ReflectionHelper.findField(ContentResolver.class, "mPackageName");
                Object mPackageNameObj = mPackageNameField.get(contentResolver);
                // A null or non-String value is left alone, and only a name that differs is
                // overwritten.
                if (mPackageNameObj != null && mPackageNameObj instanceof String) {
                    String mPackageName = (String) mPackageNameObj;
                    if (!TextUtils.equals(mPackageName, context.getPackageName())) {
                        mPackageNameField.set(contentResolver, context.getPackageName());
                        Log.i(TAG, "fixBaseContextImplContentResolverOpsPackage OK!Context=  " + base + "   ,contentResolver=" + contentResolver);
                    }
                }
            }
        }
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        final PluginPackageInfo pluginPackageInfo = PluginManager.getCurrentPlugin();
        // Unlike activities, every application gets the package manager sync and both context
        // fixes, whether or not a plugin is current.
        PackageContextHelper.syncPackageManager(app);
        try {
            fixBaseContextOpsPackage(app.getBaseContext());
        } catch (Exception e) {
            Log.e(TAG, "callApplicationOnCreate:fixBaseContextImplOpsPackage");
        }
        try {
            fixContentResolverPackage(app.getBaseContext());
        } catch (Exception e) {
            Log.e(TAG, "callActivityOnCreate:fixBaseContextImplContentResolverOpsPackage");
        }
        // registerReceivers is called only for the current plugin's own application.
        final boolean isPluginApplication = pluginPackageInfo != null && app.getPackageName().equals(pluginPackageInfo.getPackageName());
        if(isPluginApplication&&pluginPackageInfo!=null) {
            pluginPackageInfo.registerReceivers(app);
        }
        // The wrapped instrumentation's onCreate runs after any receivers are registered.
        super.callApplicationOnCreate(app);
    }
}
