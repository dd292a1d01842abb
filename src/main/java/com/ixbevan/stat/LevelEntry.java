package com.ixbevan.stat;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One level entry: type 1 started, 2 finished, 3 failed (with a reason). An entry carries its own
 * time in startTime until TimedEventManager pairs it with its start; -1 in duration means "not
 * set".
 */
public class LevelEntry {

	public String name = "";
	public int type = 0;
	public String reason = "";
	public long startTime = 0;
	public long endTime = 0;
	public long duration = -1;

	private static String TAG = "ALevelBean";

	/**
	 * For StatSnapshot: startTime stays 0 unless the JSON sets it.
	 */
	public LevelEntry() {
	}

	public LevelEntry(String name, int type) {
		this.name = name;
		this.type = type;
		this.startTime = StatUtils.now();
	}

	public LevelEntry(String name, int type, String reason) {
		this(name, type);
		this.reason = reason;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("name", name);
			obj.put("type", type);
			if (!TextUtils.isEmpty(reason)) {
				obj.put("reason", reason);
			}
			// Always written, even when it is 0.
			obj.put("startTime", startTime);
			if (endTime > 0) {
				obj.put("endTime", endTime);
			}
			if (duration >= 0) {
				obj.put("duration", duration);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return obj;
	}
}
