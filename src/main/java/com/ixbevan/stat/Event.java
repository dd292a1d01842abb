package com.ixbevan.stat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * One custom event. type is "" for a plain event, or "begin"/"end" for a timed pair; -1 in
 * duration and 0 in endTime mean "not set", and toJson leaves those keys out.
 */
public class Event {

	public String name = "";
	public String type = "";
	public Map params = null;
	public long startTime = 0;
	public long endTime = 0;
	public long duration = -1;

	private static String TAG = "AEventBean";

	/**
	 * For StatSnapshot, which rebuilds the fields from JSON. startTime stays 0 unless the JSON
	 * sets it.
	 */
	public Event() {
	}

	/**
	 * The params are copied, so a later change to the caller's map does not reach the event.
	 */
	public Event(String name, Map params) {
		this.name = name;
		// A shallow copy: the map is new, but its keys and values are shared.
		this.params = params == null ? null : new HashMap(params);
		this.startTime = StatUtils.now();
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("name", name);
			if (!TextUtils.isEmpty(type)) {
				obj.put("type", type);
			}
			// Always written, even when it is 0.
			obj.put("startTime", startTime);
			if (endTime > 0) {
				obj.put("endTime", endTime);
			}
			if (duration >= 0) {
				obj.put("duration", duration);
			}
			if (params != null) {
				JSONObject paramsObj = new JSONObject();
				Iterator it = params.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry e = (Map.Entry) it.next();
					// Keys are turned into text, so two keys with the same text keep only one of
					// their values.
					paramsObj.put(String.valueOf(e.getKey()), e.getValue());
				}
				obj.put("params", paramsObj);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return obj;
	}
}
