/*
 * Pairs LevelEntry begins (type 1) with later entries of other types that share the same name, in
 * a shared vector guarded by the SessionStore class lock, and computes the closing entry's
 * duration. prune keeps only the begins that are still pending and clears changed.
 */
package com.ixbevan.stat;

import android.text.TextUtils;

import java.util.Vector;

/**
 * Collects begin/end entries and computes their duration.
 */
public class TimedEventManager {
    public static Vector events = null;

    public static boolean changed = false;

    /*
     * 清空无用数据<br>
     */
    public static void prune() {
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                // After a removal, i is decremented so the element that shifted into slot i is
                // checked as well.
                if (1 == ((LevelEntry) events.get(i)).type) {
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

    public static void addTimedEvent(LevelEntry entry) {
        synchronized (SessionStore.class) {
            boolean bExist = false;

            if (TextUtils.isEmpty(entry.name)) {
                return;
            }

            if (events == null) {
                events = new Vector();
            }

            if (entry.type == 1) { // 开始事件
                for (int i = 0; i < events.size(); i++) {
                    LevelEntry temp = (LevelEntry) events.get(i);
                    // A second begin with the same name is ignored, so the earlier start time
                    // stays in effect.
                    if (temp.name.equals(entry.name) && temp.type == 1) { // 需要处理多个开始事件
                        bExist = true;
                        break;
                    }
                }

                if (!bExist) {
                    events.add(entry);
                    changed = true;
                }

            } else { // 结束事件

                LevelEntry temp = null;
                boolean bBegin = false;
                for (int i = 0; i < events.size(); i++) {
                    temp = (LevelEntry) events.get(i);
                    if (temp.name.equals(entry.name) && temp.type == 1) {
                        bBegin = true;
                        // Removing by object is safe because the loop breaks right afterwards.
                        events.remove(temp); // remove 前
                        break;
                    }
                }

                // The incoming startTime is treated as the end moment. For a begin at 20 and an
                // entry carrying 65, the result is endTime 65, startTime 20 and duration 45. An
                // entry with no pending begin is dropped.
                if (bBegin) {
                    entry.endTime = entry.startTime;
                    entry.startTime = temp.startTime;

                    for (int i = 0; i < events.size(); i++) {
                        temp = (LevelEntry) events.get(i);
                        // A stored entry with the same name and type whose duration is negative
                        // blocks the new entry.
                        if (temp.name.equals(entry.name) && temp.type == entry.type && temp.duration < 0) {
                            bExist = true;
                            break;
                        }
                    }

                    if (!bExist) {
                        entry.duration = entry.endTime - entry.startTime;
                        events.add(entry);
                        changed = true;
                    }
                }

            }

        }
    }
}
