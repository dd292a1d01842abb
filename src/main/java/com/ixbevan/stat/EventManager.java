/*
 * Collects Event objects in a shared vector, guarded by the SessionStore class lock. addEvent
 * appends events as they come, and beginEvent and endEvent pair them up by name. The WithContext
 * wrappers set the static context for the length of a single call, so that non-release builds can
 * append each stored event's JSON to the stat log. Plain calls write no log because context is
 * then null. A begin stays in the list until a matching end replaces it with one merged event that
 * carries the duration and the combined params. prune keeps only pending begins and clears
 * changed.
 */
package com.ixbevan.stat;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Collects custom events, including begin/end pairs.
 */
public class EventManager {
    public static Vector events = null;
    public static boolean changed = false;

    private static String TAG = "AEvent";
    /**
     * Non-null only between the assignment and the reset in a WithContext wrapper.
     */
    private static Context context = null;

    /*
     * 清空无用数据<br>
     */
    public static void prune() {
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                // Only begins that have not been closed survive. The i-- revisits the slot that a
                // removal shifted down.
                if (EventManager.BEGIN.equals(((Event) events.get(i)).type)) {
                    continue;
                } else {
                    events.remove(i);
                    i--;
                }
            }

            if (events.size() == 0) {
                events.clear();
                events = null;
            }
        }
        changed = false;
    }

    public static void addEventWithContext(Context context, Event event) {
        EventManager.context = context;
        // A "pay" event sets the stored payet flag to 1 the first time it is seen. The flag is
        // read through the passed context but saved through GlobalConfig.appContext.
        if (event != null && "pay".equals(event.name)) {
            try {
                long paytimes = SessionStore.loadLong(context, "payet", 0);
                if (0 == paytimes) {
                    SessionStore.saveLong(GlobalConfig.appContext, "payet", 1);
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
        addEvent(event);
        EventManager.context = null;
    }

    /**
     * <b>add统计数据</b><br>
     */
    public static void addEvent(Event event) {
        synchronized (SessionStore.class) {

            // Events with an empty name are discarded before the vector is created.
            if (TextUtils.isEmpty(event.name)) {
                return;
            }

            if (events == null) {
                events = new Vector();
            }

            events.add(event);
            changed = true;

            // The event is logged only in non-release builds, and only when a wrapper supplied a
            // context.
            if (!GlobalConfig.isRelease()) {
                if (context != null) {
                    StatUtils.appendFile(StatUtils.getStatLogPath(context), event.toJson().toString() + "\n");
                }
            }
        }
    }

    private static final String BEGIN = "begin";
    private static final String END = "end";

    public static void beginEventWithContext(Context context, Event event) {
        EventManager.context = context;
        beginEvent(event);
        EventManager.context = null;
    }

    public static void beginEvent(Event event) {
        synchronized (SessionStore.class) {
            if (TextUtils.isEmpty(event.name)) {
                return;
            }

            if (events == null) {
                events = new Vector();
            }

            // Overwrites any type and startTime the caller set.
            event.type = BEGIN;
            event.startTime = StatUtils.now();
            boolean bExist = false;

            for (int i = 0; i < events.size(); i++) {
                Event temp = (Event) events.get(i);
                String name = temp.name;
                String type = temp.type;
                // If a begin with the same name is already pending, the new begin is ignored and
                // the original start time is kept.
                if (event.name.equals(name) && event.type.equals(type)) {
                    bExist = true;
                    break;
                }
            }

            Logger.logDebug(TAG, "bExist: " + bExist);

            if (!bExist) {
                events.add(event);
                changed = true;

                if (GlobalConfig.isRelease()) {
                    return;
                }

            } else {
                return;
            }

            if (context != null) {
                StatUtils.appendFile(StatUtils.getStatLogPath(context), event.toJson().toString() + "\n");
            }

        }
    }

    public static void endEventWithContext(Context context, Event event) {
        EventManager.context = context;
        endEvent(event);
        EventManager.context = null;
    }

    public static void endEvent(Event event) {
        synchronized (SessionStore.class) {
            if (TextUtils.isEmpty(event.name)) {
                return;
            }

            if (events == null) {
                events = new Vector();
            }

            event.type = END;
            event.endTime = StatUtils.now();
            boolean bEndExist = false;
            boolean bBeginExist = false;
            Event temp = null;
            Event begin = null;

            // The loop does not break, so begin ends up as the last matching begin. beginEvent
            // keeps at most one begin per name in the list.
            for (int i = 0; i < events.size(); i++) {
                temp = (Event) events.get(i);
                String name = temp.name;
                String type = temp.type;

                // A stored end with the same name and a negative duration blocks the new end.
                if (event.name.equals(name) && event.type.equals(type) && temp.duration < 0) {
                    bEndExist = true;
                }

                if (event.name.equals(name) && BEGIN.equals(temp.type)) {
                    bBeginExist = true;
                    begin = temp;
                }
            }

            Logger.logDebug(TAG, "bEndExist: " + bEndExist + ", bBeginExist: " + bBeginExist);

            // An end with no pending begin is dropped and not logged.
            if (!bEndExist && bBeginExist) {

                events.remove(begin);

                // merge params from the begin event
                if (null != begin.params) {
                    if (null == event.params) {
                        event.params = new HashMap();
                    }

                    Set set = begin.params.entrySet();
                    Iterator it = set.iterator();

                    while (it.hasNext()) {
                        Map.Entry e = (Map.Entry) it.next();
                        String key = (String) e.getKey();
                        String value = (String) e.getValue();

                        if (null != value) {
                            // both set with different values: join begin and end values
                            if (event.params.containsKey(key)) {
                                if (!value.equals(event.params.get(key))) {
                                    // Example: begin level=3 with end level=5 gives level="3,5".
                                    // Equal values stay single, keys found only on the begin are
                                    // copied, and null begin values are skipped.
                                    String newvalue = new StringBuilder(value).append(",").append((String) event.params.get(key)).toString();
                                    event.params.put(key, newvalue);
                                }

                            } else { // there wasn't a value set in endEvent, using beginEvent's
                                event.params.put(key, value);
                            }
                        }

                    }

                }

                event.startTime = begin.startTime;
                // For a begin at 1000 and an end at 4500, duration is 3500, in whatever unit
                // StatUtils.now returns.
                event.duration = event.endTime - event.startTime;

                events.add(event);
                changed = true;

                if (GlobalConfig.isRelease()) {
                    return;
                }

            } else {
                return;
            }

            if (context != null) {
                StatUtils.appendFile(StatUtils.getStatLogPath(context), event.toJson().toString() + "\n");
            }

        }
    }

}
