/*
 * Stores key-value parameters in the private SharedPreferences file named by PREFERENCE_NAME and
 * reads them back one key at a time. Each public method first calls init, which rebinds the static
 * preferences and editor from the context passed in, so no separate setup call is needed.
 */
package com.galvivia.ptparams.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONObject;

public class PTPreferenceUtil {
	
	public final static String PREFERENCE_NAME = "pt";
	public final static String KEY_PARAMS = "params";
	
	private PTPreferenceUtil() {}
	private static PTPreferenceUtil instance;
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	private static final String TAG = PTPreferenceUtil.class.getSimpleName();
	public static PTPreferenceUtil getInstance() {
		if (instance == null) {
			instance = new PTPreferenceUtil();
		}
		return instance;
	}
	
	private void init(Context context) {
		preferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * Each top-level JSON key is written as a string, and keys absent from params keep their
	 * stored values. Invalid JSON or any other failure is only logged, and nothing is committed
	 * because commit runs after the loop.
	 */
	public void saveParams(Context context, String params) {
		try {
			init(context);
			JSONObject json = new JSONObject(params);
			String key = null;
			String value = null;
			Iterator<String> iterator = json.keys();
			while(iterator.hasNext()) {
				key = iterator.next();
				value = json.getString(key);
				editor.putString(key, value);
			}
			editor.commit();
		} catch (Exception e) {
			LogUtil.i(TAG, "saveParams error:" + e.toString());
		}
	}
	
	/**
	 * Returns defValue when the key is absent.
	 */
	public String getParam(Context context, String key, String defValue) {
		init(context);
		return preferences.getString(key, defValue);
	}
	
	public void clearPreference(Context context) {
		init(context);
		editor.clear();
		editor.commit();
	}
}
