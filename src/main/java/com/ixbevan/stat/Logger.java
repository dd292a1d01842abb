/*
 * Sends the library's messages to android.util.Log and stack traces to standard error, but only
 * while GlobalConfig.debug is true; otherwise every call does nothing. Errors are logged at error
 * level and exceptions at warning level.
 */
package com.ixbevan.stat;

import android.util.Log;

/**
 * 统计LOG管理类
 * 
 */
public class Logger {
    public static void logError(String TAG, Error err) {
        if (GlobalConfig.debug) {
            err.printStackTrace();
            Log.e(TAG, "err: " + err.toString());  
        }
    }
    
    public static void logException(String TAG, Exception ex) {
        if (GlobalConfig.debug) {
            ex.printStackTrace();
            Log.w(TAG, "ex: " + ex.toString());  
        }
    }    
    
    public static void logDebug(String TAG, String str) {
        if (GlobalConfig.debug) {
            Log.d(TAG, str);
        }
    } 
    
}
