package com.galvivia.ptparams.util;

import android.util.Log;

/**
 * Every message is logged under one fixed tag, with the caller's tag moved into the text; the
 * caller's tag only decides, through Log.isLoggable, whether the message is written.
 */
public class LogUtil {
	private final static int MAX_MSG_SIZE = 1024;
	private final static String PAYTAG = "ptparams_sdk_log";
	private static final boolean DEBUG;
	static {
		DEBUG = true;
	}

	private LogUtil() {
	}

	public static void v(String tag, String msg) {
		if (DEBUG && Log.isLoggable(tag, Log.VERBOSE)) {
			Log.v(PAYTAG, createMessage(tag, msg));
		}
	}

	/**
	 * Sends a debug message
	 */
	public static void d(String tag, String msg) {
		if (DEBUG && Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(PAYTAG, createMessage(tag, msg));
		}
	}

	/**
	 * Sends an information message
	 */
	public static void i(String tag, String msg) {
		if (DEBUG && Log.isLoggable(tag, Log.INFO)) {
			Log.i(PAYTAG, createMessage(tag, msg));
		}
	}

	/**
	 * Sends a warning
	 */
	public static void w(String tag, String msg) {
		if (DEBUG && Log.isLoggable(tag, Log.WARN)) {
			Log.w(PAYTAG, createMessage(tag, msg));
		}
	}

	/**
	 * Sends an error
	 */
	public static void e(String tag, String msg) {
		if (DEBUG && Log.isLoggable(tag, Log.ERROR)) {
			Log.e(PAYTAG, createMessage(tag, msg));
		}
	}

	/**
	 * Creates and formats the internal log message
	 */
	static String createMessage(String tag, String msg) {
		StringBuilder sb = new StringBuilder(MAX_MSG_SIZE);

		// Prepend context.
		sb.append(tag).append('\t');

		// Append original message.
		sb.append(msg);

		// The result is capped at MAX_MSG_SIZE characters, tab included; a 10-character tag leaves
		// 1013 characters for the message before the rest is dropped.
		if (sb.length() < MAX_MSG_SIZE) {
			return sb.toString();
		}

		// Cut the message
		return sb.substring(0, MAX_MSG_SIZE);
	}

}
