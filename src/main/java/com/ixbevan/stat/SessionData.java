package com.ixbevan.stat;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One session: its name, when it started, the time spent in the foreground, how many starts it
 * counts and the time of each part (ActivityRecord). An empty name means no session is running.
 */
public class SessionData {

	/**
	 * An empty name means no session is running; initSession tests exactly this.
	 */
	public String sessionName = "";
	public long startTime = 0;
	public long timeSpent = 0;
	public int count = 0;
	public Vector activities = null;

	private static String TAG = "ASessionBean";

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("sessionName", sessionName);
			obj.put("startTime", startTime);
			obj.put("timeSpent", timeSpent);
			obj.put("count", count);
			// With null activities the key is left out, which is not the same as writing an empty
			// array.
			if (activities != null) {
				JSONArray arr = new JSONArray();
				for (int i = 0; i < activities.size(); i++) {
					arr.put(((ActivityRecord) activities.get(i)).toJson());
				}
				obj.put("activities", arr);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return obj;
	}

	/**
	 * Returns to the "no session" state, so the next initSession starts and counts a new one.
	 */
	public void clear() {
		sessionName = "";
		startTime = 0;
		timeSpent = 0;
		count = 0;
		activities = null;
	}
}
