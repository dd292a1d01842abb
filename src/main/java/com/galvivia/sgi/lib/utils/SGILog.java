/*
 * Gates Android logging behind the public bDebug switch, which starts false, so every method here
 * stays silent until some caller sets it to true.
 */
package com.galvivia.sgi.lib.utils;

import android.util.Log;

/**
 *
 * 日志
 *
 */
public class SGILog {

    public static boolean bDebug = false;

    /**
     * Log.d.
     */
    public static void debug(String TAG, Object... info) {
        if (bDebug)
            Log.d(TAG, getMessage(info));
    }

    /**
     * Log.w.
     */
    public static void warn(String TAG, Object... info) {
        if (bDebug)
            Log.w(TAG, getMessage(info));
    }

    /**
     * Log.e.
     */
    public static void error(String TAG, Object... info) {
        if (bDebug)
            Log.e(TAG, getMessage(info));
    }

    /**
     * Concatenates the arguments with no separator; a null element becomes "null", and no
     * arguments give the empty string.
     */
    public static String getMessage(Object... msgs) {
        StringBuilder message = new StringBuilder();
        for (Object string : msgs) {
            message.append(string);
        }
        return message.toString();
    }
    /**
     * 参数为异常
     */
    public static void error(String TAG, Exception ex) {
        // Logs at warn level, not error, after printing the stack trace to standard error.
        if(bDebug){
            ex.printStackTrace();
            Log.w(TAG, "ex: " + ex.toString());
        }
    }
    /**
     * 参数为异常级别的错误
     */
    public static void error(String TAG, Error err) {
        if(bDebug){
            err.printStackTrace();
            Log.e(TAG, "err: "+ err.toString());
        }
    }
}
