package com.ixbevan.stat;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One task entry: type 1 started (key and value), 2 finished, 3 failed (with a comment). As with
 * LevelEntry, the entry's own time is in startTime until it is paired; -1 in duration means "not
 * set".
 */
public class ActionInfo {

	public String key = "";
	public String value = "";
	public String comment = "";
	public int type = 0;
	/**
	 * Stamped at construction, whereas LevelEntry and Event leave 0 in their no-argument
	 * constructors.
	 */
	public long startTime = StatUtils.now();
	public long endTime = 0;
	public long duration = -1;

	private static String TAG = "ATaskBean";

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		try {
			// key is always written, even when empty. value and comment are written only when
			// non-empty.
			obj.put("key", key);
			if (!TextUtils.isEmpty(value)) {
				obj.put("value", value);
			}
			if (!TextUtils.isEmpty(comment)) {
				obj.put("comment", comment);
			}
			obj.put("type", type);
			obj.put("startTime", startTime);
			if (endTime > 0) {
				obj.put("endTime", endTime);
			}
			// A duration of 0 is written; only negative values are left out.
			if (duration >= 0) {
				obj.put("duration", duration);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return obj;
	}
}
