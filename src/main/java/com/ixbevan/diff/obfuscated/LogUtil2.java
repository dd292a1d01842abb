/*
 * Wraps android.util.Log so that every call is silent unless DEBUG is true. The variadic methods
 * join their arguments with StringBuilder.append, which writes null as the text null.
 */
package com.ixbevan.diff.obfuscated;

import android.util.Log;

/**
 * The logger class of SDK.
 */
public final class LogUtil2 {
	/**
	 * Public and mutable; callers set it to turn output on.
	 */
	public static boolean DEBUG = false;
	
	private static String buildMessage(Object... params) {
		StringBuilder sb = new StringBuilder();
		for(Object o : params) { sb.append(o); }
		return sb.toString();
	}
	
	public static void logThrowable(String tag, Error e) {
		if(DEBUG) { e.printStackTrace(); Log.e(tag, "err: " + e.toString()); }
	}
	
	public static void logException(String tag, Exception e) {
		if(DEBUG) { e.printStackTrace(); Log.w(tag, "ex: " + e.toString()); }
	}
	
	public static void logDebug(String tag, Object... msg) {
		if(DEBUG) { Log.d(tag, buildMessage(msg)); }
	}
	
	public static void logErrorMessage(String tag, Object... msg) {
		if(DEBUG) { Log.e(tag, buildMessage(msg)); }
	}
}
