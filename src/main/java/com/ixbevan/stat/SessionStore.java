/*
 * Keeps counters and strings in one private SharedPreferences file and builds the stat file that
 * holds the collected analytics. The save, load and increment methods each read or commit single
 * keys, and the two daily counters restart at 1 when the stored day differs from
 * StatUtils.today(). flush reads the stat file, decodes it and parses it into a StatSnapshot. For
 * each section it combines the manager classes' in-memory entries with the saved entries, which
 * are keyed by session name. It then adds a device header, player and crash data, encodes the
 * JSON, overwrites the file and finally resets the managers' in-memory state.
 */
package com.ixbevan.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionStore {

	private static String TAG = "AData";

	public static void saveLong(Context context, String item, long value) {
		SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE);

		// commit writes to storage before returning, so a following load sees the value.
		preferences.edit().putLong(item, value).commit();
	}

	public static long loadLong(Context context, String item, long defVal) {
		SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE);

		return preferences.getLong(item, defVal);
	}
	
	public static void incrementTotalSession(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE);
		// An absent key reads as 0, so the first call stores 1.
		long n = preferences.getLong("totalSession", 0);
		
		n++;
		preferences.edit().putLong("totalSession", n).commit();
	}

	/**
	 * Each daily count keeps its own stored day, so that each restarts on a new day.
	 */
	public static void incrementTodaySession(Context context) {
		// Example: the stored day is yesterday, so day becomes today and todaySession is set to 1;
		// a second call on the same day reads 1 and stores 2.
		SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE);
		String day = loadString(context, "day", "");
		String today = StatUtils.today();
		
		if (today.equals(day)) {
			long n = preferences.getLong("todaySession", 0);
			n++;
			preferences.edit().putLong("todaySession", n).commit();
		} else {
			preferences.edit().putString("day", today).commit();
			preferences.edit().putLong("todaySession", 1).commit();
		}
	}

	public static void incrementTtfCount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE);
		String day = loadString(context, "ttfDay", "");
		String today = StatUtils.today();
		
		// ttfDay is a separate key from day, so this counter can roll over on a day when the
		// session counter has not yet been touched.
		if (today.equals(day)) {
			long n = preferences.getLong("ttf", 0);
			n++;
			preferences.edit().putLong("ttf", n).commit();
		} else {
			preferences.edit().putString("ttfDay", today).commit();
			preferences.edit().putLong("ttf", 1).commit();
		}
	}
	
	public static void saveString(Context context, String item, String value) {
		try {
			SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE);
	
			// Unlike saveLong, a failure here is logged and swallowed.
			preferences.edit().putString(item, value).commit();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	public static String loadString(Context context, String item, String defVal) {
		// Returns defVal when the key is absent, but returns the empty string, not defVal, if
		// getting the preferences throws.
		String val = "";
		
		try {
			SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE);
	
			val = preferences.getString(item, defVal);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return val;
	}

	public static void saveChannel(Context context, String channel) {
		SharedPreferences preferences = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE);

		// Writes the channel key directly, without the catch that saveString has.
		preferences.edit().putString("channel", channel).commit();
	}

	/**
	 * Merges the in-memory stats with what is already in the stat file and rewrites the whole
	 * file. Nothing is sent from here. A non-final call is skipped unless some manager reports a
	 * change. It is synchronized because it reads and clears shared static state.
	 * The managers add to that state under the same lock, so nothing added during a flush is lost.
	 */
	public synchronized static void flush(Context context, boolean final_call) {
		try {
			if (!final_call && !PayManager2.changed && !EventManager.changed && !TimedEventManager.changed && 
					!ActionManager.changed && !PendingBuys.hasPending && !QueueManager.changed && !PlayerManager.changed) {
				return;
			}
			
			// current is the live session; the merge below adds into it, so it is cleared only
			// after a final flush has written it.
			SessionData current = GlobalConfig.session;

			// A file that is not base64 decodes to "", so its old content is not merged; if
			// decoding fails otherwise, the file is deleted and parsing goes on with the raw text.
			String jsonStr = StatUtils.readFile(StatUtils.getStatFilePath(context));
			try {
				jsonStr = StatUtils.decode(jsonStr);
			} catch (Exception ex) {
				Logger.logException(TAG, ex);
				new File(StatUtils.getStatFilePath(context)).delete();
			} catch (Error er) {
				Logger.logError(TAG, er);
				new File(StatUtils.getStatFilePath(context)).delete();
			}

			// snapshot holds the saved content by section; for pay, event, level, task, buy and
			// use it maps each session name to a Vector of entries.
			StatSnapshot snapshot = new StatSnapshot();

			snapshot.parse(jsonStr);

			JSONObject rootObj = new JSONObject();
			JSONArray termArr = new JSONArray();

			// On a final call, a saved session with the same name as current is folded into
			// current: a saved timeSpent of 30 plus a current 20 gives 50. Any other saved
			// session, and the same-named one on a non-final call, is copied to terminate
			// unchanged.
			if (snapshot.sessions != null) {
				for (int i = 0; i < snapshot.sessions.size(); i++) {
					SessionData session = (SessionData) snapshot.sessions.get(i);

					if (session.sessionName.equals(current.sessionName) && final_call) {
						current.timeSpent += session.timeSpent;
						current.count += session.count;

						if (session.activities != null && session.activities.size() > 0) {
							if (current.activities == null) {
								current.activities = new Vector();
							}

							// Activities are merged by name: a saved activity that matches one in
							// current adds its duration to it, and one with no match is appended
							// as is.
							for (int j = 0; j < session.activities.size(); j++) {
								boolean exists = false;
								ActivityRecord target = null;

								// Linear search; when exists is true after the loop, target is the
								// matching activity.
								for (int k = 0; k < current.activities.size(); k++) {
									target = (ActivityRecord) current.activities.get(k);
									if (target.name.equals(((ActivityRecord) session.activities.get(j)).name)) {
										exists = true;
										break;
									}
								}

								if (exists) {
									Logger.logDebug(TAG, "activity: " + target.name + ",lastDuration: " + ((ActivityRecord) session.activities.get(j)).duration + ",currentDuration: " + target.duration);
									target.duration += ((ActivityRecord) session.activities.get(j)).duration;
								} else {
									current.activities.add((ActivityRecord) session.activities.get(j));
								}
							}
						}
					} else {
						termArr.put(session.toJson());
					}
				}
			}

			// current is written only on a final call; its saved copy was folded in above, so it
			// appears once.
			if (final_call) {
				termArr.put(current.toJson());
			}

			// The terminate key is left out when there are no sessions to write.
			if (termArr.length() > 0) {
				rootObj.put("terminate", termArr);
			}

			JSONObject payObj = null;
			JSONArray payArr = null;

			// payArr exists whenever payList is non-null, even if empty, so the current session's
			// pay key can be written with an empty array.
			if (PayManager2.payList != null) {
				payObj = new JSONObject();
				payArr = new JSONArray();
				for (int i = 0; i < PayManager2.payList.size(); i++) {
					PayEntry entry = (PayEntry) PayManager2.payList.get(i);

					payArr.put(entry.toJson());
				}
			}

			if (snapshot.pays != null) {
				Iterator iter = snapshot.pays.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					Vector val = (Vector) entry.getValue();

					// Saved pay for the current session is appended after the in-memory entries
					// under one key; pay for other sessions is copied under their own keys.
					if (key.equals(current.sessionName)) {
						if (payArr == null) {
							if (payObj == null) {
								payObj = new JSONObject();
							}
							payArr = new JSONArray();
						}

						for (int i = 0; i < val.size(); i++) {
							PayEntry payTarget = (PayEntry) val.get(i);
							payArr.put(payTarget.toJson());
						}
					} else {
						JSONArray savedArr = new JSONArray();

						for (int i = 0; i < val.size(); i++) {
							PayEntry payTarget = (PayEntry) val.get(i);
							savedArr.put(payTarget.toJson());
						}
						if (payObj == null) {
							payObj = new JSONObject();
						}
						payObj.put(key, savedArr);
					}
				}
			}

			if (payArr != null && payObj != null) {
				payObj.put(current.sessionName, payArr);
			}

			if (payObj != null) {
				rootObj.put("pay", payObj);
			}

			JSONObject eventObj = null;
			JSONArray eventArr = null;

			// The service file is read only to check that it is non-empty; appendServiceEvents
			// fills eventArr by itself.
			String serviceInfo = StatUtils.readFile(StatUtils.getServiceFilePath(context));
			if (!TextUtils.isEmpty(serviceInfo)) {
				eventObj = new JSONObject();
				eventArr = new JSONArray();
				StatUtils.appendServiceEvents(eventArr);
				Logger.logDebug(TAG, "Service EventArray size: " + eventArr.length());
			}

			if (EventManager.events != null && EventManager.events.size() > 0) {
				if (eventObj == null) {
					eventObj = new JSONObject();
				}
				if (eventArr == null) {
					eventArr = new JSONArray();
				}
				for (int i = 0; i < EventManager.events.size(); i++) {
					Event entry = (Event) EventManager.events.get(i);

					// On a non-final flush, events of type begin are left out of this write and go
					// in only on the final call; a null from toJson is skipped.
					if (final_call || !("begin".equals(entry.type))) {
						JSONObject event = entry.toJson();

						if (event != null) {
							eventArr.put(event);
						}
					}
				}
			}

			if (snapshot.events != null) {
				Iterator iter = snapshot.events.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					Vector val = (Vector) entry.getValue();

					if (key.equals(current.sessionName)) {
						if (eventArr == null) {
							if (eventObj == null) {
								eventObj = new JSONObject();
							}
							eventArr = new JSONArray();
						}

						for (int i = 0; i < val.size(); i++) {
							Event eventTarget = (Event) val.get(i);
							JSONObject event = eventTarget.toJson();

							if (event != null) {
								eventArr.put(event);
							}
						}
					} else {
						JSONArray savedArr = new JSONArray();

						for (int i = 0; i < val.size(); i++) {
							Event eventTarget = (Event) val.get(i);
							JSONObject event = eventTarget.toJson();

							if (event != null) {
								savedArr.put(event);
							}
						}
						if (eventObj == null) {
							eventObj = new JSONObject();
						}
						eventObj.put(key, savedArr);
					}
				}
			}

			// Unlike pay, buy and use, the event, level and task keys are written only when their
			// arrays are non-empty.
			if (eventArr != null && eventArr.length() > 0 && eventObj != null) {
				eventObj.put(current.sessionName, eventArr);
			}

			if (eventObj != null && eventObj.length() > 0) {
				rootObj.put("event", eventObj);
			}

			JSONObject levelObj = null;
			JSONArray levelArr = null;

			if (TimedEventManager.events != null && TimedEventManager.events.size() > 0) {
				levelObj = new JSONObject();
				levelArr = new JSONArray();

				for (int i = 0; i < TimedEventManager.events.size(); i++) {
					LevelEntry entry = (LevelEntry) TimedEventManager.events.get(i);

					// The same holding back applies to level and task entries still of type 1.
					if (final_call || 1 != entry.type) {
						levelArr.put(entry.toJson());
					}
				}
			}

			if (snapshot.levels != null) {
				Iterator iter = snapshot.levels.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					Vector val = (Vector) entry.getValue();

					if (key.equals(current.sessionName)) {
						if (levelArr == null) {
							if (levelObj == null) {
								levelObj = new JSONObject();
							}
							levelArr = new JSONArray();
						}

						for (int i = 0; i < val.size(); i++) {
							LevelEntry levelTarget = (LevelEntry) val.get(i);
							levelArr.put(levelTarget.toJson());
						}
					} else {
						JSONArray savedArr = new JSONArray();

						for (int i = 0; i < val.size(); i++) {
							LevelEntry levelTarget = (LevelEntry) val.get(i);
							savedArr.put(levelTarget.toJson());
						}
						if (levelObj == null) {
							levelObj = new JSONObject();
						}
						levelObj.put(key, savedArr);
					}
				}
			}

			if (levelArr != null && levelArr.length() > 0 && levelObj != null) {
				levelObj.put(current.sessionName, levelArr);
			}

			if (levelObj != null && levelObj.length() > 0) {
				rootObj.put("level", levelObj);
			}

			JSONObject taskObj = null;
			JSONArray taskArr = null;

			// Task entries follow the same pattern as levels: in-memory entries come first, then
			// saved ones for the current session, and other sessions keep their own keys.
			if (ActionManager.items != null && ActionManager.items.size() > 0) {
				taskObj = new JSONObject();
				taskArr = new JSONArray();

				for (int i = 0; i < ActionManager.items.size(); i++) {
					ActionInfo entry = (ActionInfo) ActionManager.items.get(i);

					if (final_call || 1 != entry.type) {
						taskArr.put(entry.toJson());
					}
				}
			}

			if (snapshot.tasks != null) {
				Iterator iter = snapshot.tasks.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					Vector val = (Vector) entry.getValue();

					if (key.equals(current.sessionName)) {
						if (taskArr == null) {
							if (taskObj == null) {
								taskObj = new JSONObject();
							}
							taskArr = new JSONArray();
						}

						for (int i = 0; i < val.size(); i++) {
							ActionInfo taskTarget = (ActionInfo) val.get(i);
							taskArr.put(taskTarget.toJson());
						}
					} else {
						JSONArray savedArr = new JSONArray();

						for (int i = 0; i < val.size(); i++) {
							ActionInfo taskTarget = (ActionInfo) val.get(i);
							savedArr.put(taskTarget.toJson());
						}
						if (taskObj == null) {
							taskObj = new JSONObject();
						}
						taskObj.put(key, savedArr);
					}
				}
			}

			if (taskArr != null && taskArr.length() > 0 && taskObj != null) {
				taskObj.put(current.sessionName, taskArr);
			}

			if (taskObj != null && taskObj.length() > 0) {
				rootObj.put("task", taskObj);
			}

			JSONObject buyObj = null;
			JSONArray buyArr = null;

			// clear sets items to null, so no buy entries come from memory until add runs again; a
			// non-null list is written even when empty.
			if (PendingBuys.items != null) {
				buyObj = new JSONObject();
				buyArr = new JSONArray();

				for (int i = 0; i < PendingBuys.items.size(); i++) {
					BuyEntry entry = (BuyEntry) PendingBuys.items.get(i);

					buyArr.put(entry.toJson());
				}
			}

			if (snapshot.buys != null) {
				Iterator iter = snapshot.buys.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					Vector val = (Vector) entry.getValue();

					if (key.equals(current.sessionName)) {
						if (buyArr == null) {
							if (buyObj == null) {
								buyObj = new JSONObject();
							}
							buyArr = new JSONArray();
						}

						for (int i = 0; i < val.size(); i++) {
							BuyEntry buyTarget = (BuyEntry) val.get(i);
							buyArr.put(buyTarget.toJson());
						}
					} else {
						JSONArray savedArr = new JSONArray();

						for (int i = 0; i < val.size(); i++) {
							BuyEntry buyTarget = (BuyEntry) val.get(i);
							savedArr.put(buyTarget.toJson());
						}
						if (buyObj == null) {
							buyObj = new JSONObject();
						}
						buyObj.put(key, savedArr);
					}
				}
			}

			if (buyArr != null && buyObj != null) {
				buyObj.put(current.sessionName, buyArr);
			}

			if (buyObj != null) {
				rootObj.put("buy", buyObj);
			}

			JSONObject useObj = null;
			JSONArray useArr = null;

			// As with pay and buy, a non-null list yields a use key for the current session even
			// when it is empty.
			if (QueueManager.items != null) {
				useObj = new JSONObject();
				useArr = new JSONArray();

				for (int i = 0; i < QueueManager.items.size(); i++) {
					UseRecord entry = (UseRecord) QueueManager.items.get(i);

					useArr.put(entry.toJson());
				}
			}

			if (snapshot.uses != null) {
				Iterator iter = snapshot.uses.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					Vector val = (Vector) entry.getValue();

					if (key.equals(current.sessionName)) {
						if (useArr == null) {
							if (useObj == null) {
								useObj = new JSONObject();
							}
							useArr = new JSONArray();
						}

						for (int i = 0; i < val.size(); i++) {
							UseRecord useTarget = (UseRecord) val.get(i);
							useArr.put(useTarget.toJson());
						}
					} else {
						JSONArray savedArr = new JSONArray();

						for (int i = 0; i < val.size(); i++) {
							UseRecord useTarget = (UseRecord) val.get(i);
							savedArr.put(useTarget.toJson());
						}
						if (useObj == null) {
							useObj = new JSONObject();
						}
						useObj.put(key, savedArr);
					}
				}
			}

			if (useArr != null && useObj != null) {
				useObj.put(current.sessionName, useArr);
			}

			if (useObj != null) {
				rootObj.put("use", useObj);
			}
			
			// The header is given the count of terminate entries in this write.
			DeviceHeader header = new DeviceHeader(context, termArr.length());

			rootObj.put("header", header.toJson());

			
			// The player and exception keys are added only when their builders return non-null;
			// crash data is built for the current session name.
			JSONObject playerArr = PlayerManager.buildPlayerJson(context);
			if (playerArr != null) {
				rootObj.put("player", playerArr);
			}
			
			JSONObject exceptionArr = CrashHandler.buildCrashJson(current.sessionName);
			if (exceptionArr != null) {
				rootObj.put("exception", exceptionArr);
			}
			
			// The file is overwritten with the merged result, encoded with the same scheme that
			// was decoded above.
			jsonStr = rootObj.toString();
			jsonStr = StatUtils.encode(jsonStr);
			StatUtils.writeFile(StatUtils.getStatFilePath(context), jsonStr);

			// The resets come after the write, so entries reach the file before they leave memory;
			// if anything above throws, none of them run and the in-memory state stays for the
			// next flush.
			if (final_call) {
				current.clear();
			}
			PayManager2.reset();
			EventManager.prune();
			TimedEventManager.prune();
			ActionManager.prune();
			PendingBuys.clear();
			QueueManager.reset();
			PlayerManager.clearChanged();

			snapshot.clear();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		} catch (Error e) {
			Logger.logError(TAG, e);
		}
	}
}
