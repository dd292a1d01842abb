/*
 * Parses the stat file's JSON back into entry objects. The top-level "terminate" array becomes
 * SessionData objects. Each of the pay, event, level, task, buy and use sections becomes a map
 * from session name to a Vector of entries. Fields are filled by reflection from keys that match
 * public field names.
 */
package com.ixbevan.stat;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the stat file holds, read back for SessionStore.flush to merge: the ended sessions
 * ("terminate") and, per session name, its pays, events, levels, tasks, buys and uses. Each entry
 * is rebuilt from the JSON that its toJson wrote, whose keys are its field names.
 */
public class StatSnapshot {

	private static String TAG = "ASnapshot";

	public Vector sessions = null;
	public Map pays = null;
	public Map events = null;
	public Map levels = null;
	public Map tasks = null;
	public Map buys = null;
	public Map uses = null;

	/**
	 * Empty text leaves every field null, and a missing section also stays null, while a malformed
	 * entry throws out of parse.
	 */
	public void parse(String jsonStr) throws Exception {
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		JSONObject root = new JSONObject(jsonStr);
		JSONArray terminate = root.optJSONArray("terminate");
		if (terminate != null) {
			sessions = list(terminate, SessionData.class);
		}
		pays = sections(root.optJSONObject("pay"), PayEntry.class);
		events = sections(root.optJSONObject("event"), Event.class);
		levels = sections(root.optJSONObject("level"), LevelEntry.class);
		tasks = sections(root.optJSONObject("task"), ActionInfo.class);
		buys = sections(root.optJSONObject("buy"), BuyEntry.class);
		uses = sections(root.optJSONObject("use"), UseRecord.class);
	}

	public void clear() {
		sessions = null;
		pays = events = levels = tasks = buys = uses = null;
	}

	private static Map sections(JSONObject obj, Class type) throws Exception {
		if (obj == null) {
			return null;
		}
		Map map = new HashMap();
		Iterator keys = obj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			map.put(key, list(obj.getJSONArray(key), type));
		}
		return map;
	}

	/**
	 * Each entry type needs a public no-argument constructor, and each key must name one of its
	 * public fields, or getField throws.
	 */
	private static Vector list(JSONArray arr, Class type) throws Exception {
		Vector list = new Vector();
		for (int i = 0; i < arr.length(); i++) {
			Object entry = type.newInstance();
			JSONObject obj = arr.getJSONObject(i);
			Iterator keys = obj.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				Field field = type.getField(key);
				Object value = obj.get(key);
				// A nested array is always rebuilt as ActivityRecord objects and a nested object
				// as a map of strings, matching SessionData.activities and Event.params. getString
				// turns a numeric param such as 3 into "3".
				if (value instanceof JSONArray) {
					value = list((JSONArray) value, ActivityRecord.class);
				} else if (value instanceof JSONObject) {
					Map params = new HashMap();
					Iterator names = ((JSONObject) value).keys();
					while (names.hasNext()) {
						String name = (String) names.next();
						params.put(name, ((JSONObject) value).getString(name));
					}
					value = params;
				} else if (field.getType() == int.class) {
					value = obj.getInt(key);
				} else if (field.getType() == long.class) {
					value = obj.getLong(key);
				} else {
					value = obj.getString(key);
				}
				field.set(entry, value);
			}
			list.add(entry);
		}
		return list;
	}
}
