package com.ixbevan.stat;

import android.text.TextUtils;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Time spent in one named part of a session. GlobalConfig.activityRecord is also the timer of the
 * part now running: set(name) ends the running part and starts timing name; set(name, 0L) ends name
 * if it is the one running. An ended part is added to the current session's activities, summed by
 * name.
 */
public class ActivityRecord {

	public String name = "";
	public long duration = 0;
	private long start = 0;

	private static String TAG = "AActivityBean";

	public ActivityRecord() {
	}

	public ActivityRecord(String name, long duration) {
		this.name = name;
		this.duration = duration;
	}

	/**
	 * Ends the running part first. An empty name only ends it: name stays the same and start stays
	 * 0.
	 */
	public synchronized void set(String name) {
		set(this.name, 0L);
		if (!TextUtils.isEmpty(name)) {
			this.name = name;
			this.start = StatUtils.now();
		}
	}

	public synchronized void set(String name, long start) {
		// start > 0 means a part is being timed. Both overloads lock this record, not
		// GlobalConfig.
		if (this.start > 0 && !TextUtils.isEmpty(name) && name.equals(this.name)) {
			SessionData session = GlobalConfig.session;
			if (session.activities == null) {
				session.activities = new Vector();
			}
			long spent = StatUtils.now() - this.start;
			// Sums into every record with that name; spent = -1 marks that the time was summed.
			// Example: part A runs 300 ms, then B, then A again for 200 ms; the result is one
			// record A with 500.
			for (int i = 0; i < session.activities.size(); i++) {
				ActivityRecord record = (ActivityRecord) session.activities.get(i);
				if (record.name.equals(name)) {
					record.duration += spent;
					spent = -1;
				}
			}
			if (spent >= 0) {
				session.activities.add(new ActivityRecord(name, spent));
			}
			// Passing 0 stops the timing, so a second set(name, 0L) does nothing.
			this.start = start;
		}
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("name", name);
			obj.put("duration", duration);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return obj;
	}
}
