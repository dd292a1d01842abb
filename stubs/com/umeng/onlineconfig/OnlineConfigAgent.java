package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's online parameters: updateOnlineConfig fetches the app's parameters (a JSON
 * object) from CONFIG_URL + the UMENG_APPKEY meta-data and keeps them in the app's preferences;
 * getConfigParams returns a kept value, or "" when there is none.
 */
public class OnlineConfigAgent {

	public static final String CONFIG_URL = "http://oc.umeng.example/config/";
	private static final String PREFS = "umeng_online_config";
	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	public void updateOnlineConfig(final Context context) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String appKey = app.getPackageManager().getApplicationInfo(app.getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString("UMENG_APPKEY");
					HttpURLConnection conn = (HttpURLConnection) new URL(CONFIG_URL + appKey).openConnection();
					JSONObject params;
					try (InputStream in = conn.getInputStream()) {
						params = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					}
					prefs(app).edit().putString("params", params.toString()).commit();
				} catch (Exception e) {
					Log.i("OnlineConfigAgent", "update failed: " + e);
				}
			}
		}, "OnlineConfigAgent").start();
	}

	public String getConfigParams(Context context, String key) {
		try {
			return new JSONObject(prefs(context).getString("params", "{}")).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
