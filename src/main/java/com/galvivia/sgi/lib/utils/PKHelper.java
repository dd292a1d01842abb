/*
 * Reads details of the running app from PackageManager: a channel value from manifest meta-data,
 * plus the version code and version name. Each of the three lookups that take a Context catches
 * any exception, logs it and returns an empty string instead of failing the caller.
 */
package com.galvivia.sgi.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PKHelper {

    private static final String TAG = PKHelper.class.getSimpleName();

    public static String ch(Context ctx) {
        String chSgi = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting
            // NullPointerException is caught below and the method returns the empty string. A
            // non-string value such as a number is turned into text by String.valueOf.
            Object channel = appInfo.metaData.get("UMENG_CHANNEL");
            if (channel != null) {
                chSgi = String.valueOf(channel);
            }
        } catch (Exception e) {
            Log.i(TAG, "sgi lib ch:" + e.getMessage());
        }
        return chSgi;
    }

    public static String m1() {
        return null;
    }

    public static String m2() {
        return null;
    }

    public static String os() {
        return null;
    }

    public static String vc(Context ctx) {
        PackageInfo packageInfo = null;
        String versionCode = "";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            // The int version code becomes decimal text, so 12 gives "12"; if the lookup fails,
            // the result stays empty.
            int code = packageInfo.versionCode;
            versionCode = String.valueOf(code);
        } catch (Exception e) {
            Log.i(TAG, "PT getPTPackageInfo" + e.getMessage());
        }
        return versionCode;
    }

    public static String vn(Context ctx) {
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            // versionName is whatever the manifest declares and can be null, which is returned as
            // is; only an exception leaves the empty default.
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.i(TAG, "PT getPTPackageInfo" + e.getMessage());
        }
        return versionName;
    }

}
