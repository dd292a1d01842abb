/*
 * Keeps a process-wide list of ActionInfo records in the static items vector, where type 1 entries
 * are pending starts and entries of other types are closed against them by key. Each public add
 * method takes the SessionStore class lock, creates the vector if needed and passes a new record
 * to insertItem. insertItem ignores a repeated start for the same key, and for other types it
 * consumes the matching start to compute a duration. prune then keeps only the starts that are
 * still pending and clears changed.
 */
package com.ixbevan.stat;

import android.text.TextUtils;

import java.util.Vector;

/**
 * Collects key, key-value and key-comment events.
 */
public class ActionManager {
    /**
     * Null until the first add, and set back to null by prune when no pending start remains, so
     * readers must check for null.
     */
    public static Vector items = null;

    /**
     * Set when insertItem stores a record and cleared only by prune.
     */
    public static boolean changed = false;

    /*
     * 清空无用数据<br>
     */
    public static void prune() {
        if (items != null) {
            // Only type 1 entries survive. After a removal the next element shifts into slot i, so
            // i is decremented to examine it: for [1,2,2,1] the loop ends with [1,1].
            for (int i = 0; i < items.size(); i++) {
                if (1 == ((ActionInfo) items.get(i)).type) {
                    continue;
                } else {
                    items.remove(i);
                    i--;
                }
            }

            if (items.size() == 0) {
                items.clear();
                items = null;
            }
        }
        changed = false;
    }

    /**
     * Precondition: items is non-null, because every caller creates it under the lock before
     * calling. This method takes no lock of its own.
     */
    private static void insertItem(ActionInfo item) {
        boolean bExist = false;

        if (TextUtils.isEmpty(item.key)) {
            return;
        }

        if (item.type == 1) { // 开始事件
            for (int i = 0; i < items.size(); i++) {
                ActionInfo temp = (ActionInfo) items.get(i);
                // A second start for a key that already has a pending start is dropped, so the
                // earlier start time is kept.
                if (temp.key.equals(item.key) && temp.type == 1) { // 需要处理多个开始事件
                    bExist = true;
                    break;
                }
            }

            if (!bExist) {
                items.add(item);
                changed = true;
            }

        } else { // 结束事件

            ActionInfo temp = null;
            boolean bBegin = false;
            for (int i = 0; i < items.size(); i++) {
                temp = (ActionInfo) items.get(i);
                if (temp.key.equals(item.key) && temp.type == 1) {
                    bBegin = true;
                    // Removing by object is safe here because the loop breaks immediately
                    // afterwards.
                    items.remove(temp); // remove 前
                    break;
                }
            }

            // The incoming startTime is taken as the moment the event ended. For a start at 100
            // and an end item carrying 250, the result is endTime 250, startTime 100 and duration
            // 150. With no pending start, the item is dropped.
            if (bBegin) {
                item.endTime = item.startTime;
                item.startTime = temp.startTime;
                item.value = temp.value;

                for (int i = 0; i < items.size(); i++) {
                    temp = (ActionInfo) items.get(i);
                    // An entry with the same key and type whose duration is negative blocks the
                    // new record from being added.
                    if (temp.key.equals(item.key) && temp.type == item.type && temp.duration < 0) {
                        bExist = true;
                        break;
                    }
                }

                if (!bExist) {
                    item.duration = item.endTime - item.startTime;
                    items.add(item);
                    changed = true;
                }
            }

        }

    }

    /**
     * 添加KEY事件
     * 
     * @param key
     */
    public static void addKeyEvent(String key) {
        synchronized (SessionStore.class) {
            if (items == null) {
                items = new Vector();
            }
            ActionInfo item = new ActionInfo();
            item.key = key;
            // Type 2 takes the non-start path, so it is kept only when a type 1 entry with this
            // key is pending.
            item.type = 2;
            insertItem(item);
        }
    }

    /**
     * 添加KEY-VALUE事件
     * 
     * @param key
     */
    public static void addKeyValueEvent(String key, String value) {
        synchronized (SessionStore.class) {
            if (items == null) {
                items = new Vector();
            }
            ActionInfo item = new ActionInfo();
            item.key = key;
            item.value = value;
            // Type 1 marks a start; a later key or comment event with the same key closes it and
            // inherits this value.
            item.type = 1;
            insertItem(item);
        }
    }

    /**
     * 添加KEY-COMMENT事件
     * 
     * @param key
     * @param comment
     */
    public static void addKeyCommentEvent(String key, String comment) {
        synchronized (SessionStore.class) {
            if (items == null) {
                items = new Vector();
            }
            ActionInfo item = new ActionInfo();
            item.key = key;
            item.comment = comment;
            // Type 3 is closed against a pending start just like type 2.
            item.type = 3;
            insertItem(item);
        }
    }

}
