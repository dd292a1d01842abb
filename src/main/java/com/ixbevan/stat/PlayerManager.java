/*
 * Keeps one current PlayerInfo in a static field and reports it as JSON. Per-player counters are
 * kept in SessionStore under keys built from the URL-encoded player id. updatePlayer merges
 * profile fields or roles, and starts a fresh player when the id changes. incrementPlayCount and
 * recordDailyTtf update the stored counters, and buildPlayerJson reads them back. When the play
 * count is still 1, buildPlayerJson also adds the id to a stored comma-terminated playlist.
 * changed stays set after an update until clearChanged is called.
 */
package com.ixbevan.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the current player and builds its JSON.
 */
public class PlayerManager {
    private static String TAG = "APlayer";

    public static PlayerInfo player = null;
    public static boolean changed = false;

    /**
     * Adds the name to the stored playlist if missing and returns the number of entries.
     * 
     * @param context
     * @param name
     * @return
     */
    public static int addToPlaylist(Context context, String name) {
        String playlist = SessionStore.loadString(context, "playlist", "");
        // Entries are comma-terminated; only an exact entry matches.
        if (!("," + playlist).contains("," + name + ",")) {
            // Examples: with "a,b," and name "b" nothing changes and 2 is returned. With name "c"
            // the list becomes "a,b,c," and 3 is returned; split drops the trailing empty piece.
            playlist += name + ",";
            SessionStore.saveString(context, "playlist", playlist);
        }
        return playlist.split(",").length;
    }

    public static void clearChanged() {
        changed = false;
    }

    public static void incrementPlayCount(Context context) {
        if (player == null || TextUtils.isEmpty(player.id)) {
            return;
        }

        // A missing count defaults to 1, so the first increment stores 2. buildPlayerJson uses the
        // same default, so a player who was never incremented reports 1.
        SessionStore.saveLong(
                context,
                URLEncoder.encode(player.id),
                SessionStore.loadLong(context, URLEncoder.encode(player.id), 1) + 1);
    }

    public static void updatePlayer(PlayerInfo pi, boolean addRole) {
        synchronized (SessionStore.class) {
            if (player == null) {
                player = new PlayerInfo();
            }

            // The player is reset only when both ids are non-empty and differ, so an update with
            // no id keeps the current player and its roles.
            if (!TextUtils.isEmpty(player.id) && !TextUtils.isEmpty(pi.id) && !player.id.equals(pi.id)) {
                player.roles = null;
                player = null;
                player = new PlayerInfo();
            }

            // With addRole set, only the role is added and the profile fields are left alone; the
            // set ignores repeated roles. Otherwise every profile field, even an empty one,
            // overwrites the stored value, and roles and ts are left unchanged.
            if (addRole) {
                if (!TextUtils.isEmpty(pi.role)) {
                    if (player.roles == null) {
                        player.roles = new HashSet();
                    }
                    player.roles.add(pi.role);
                }

            } else {
                player.id = pi.id;
                player.name = pi.name;
                player.age = pi.age;
                player.gender = pi.gender;
                player.source = pi.source;
                player.rank = pi.rank;
                player.server = pi.server;
                player.comment = pi.comment;
            }

            // Set even when nothing was stored, for example when the role was empty.
            changed = true;
        }
    }

    public static void recordDailyTtf(Context context) {
        if (player == null || TextUtils.isEmpty(player.id)) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE);
        String key = URLEncoder.encode(player.id + "_" + "pTTF");
        // The player's own day, read through SessionStore but written directly to this
        // preferences file, so the two must refer to the same store for the daily reset to work.
        String lastDay = SessionStore.loadString(context, key + "_day", "");

        String today = StatUtils.today();
        // On the same day the count goes up by one, for example 2 becomes 3. On a new day the day
        // is written first and the count restarts at 1.
        if (today.equals(lastDay)) {
            long newTtf = sp.getLong(key, 0) + 1; // increase
            sp. edit().putLong(key, newTtf).commit();
        } else {
            sp.edit().putString(key + "_day", today).commit();
            sp. edit().putLong(key, 1).commit(); // reset to 1
        }
    }

    public static JSONObject buildPlayerJson(Context context) {
        JSONObject playerJson = null;

        try {
            if (player != null) {
                playerJson = new JSONObject();
                if (!TextUtils.isEmpty(player.id)) {
                    playerJson.put("id", player.id);

                    long playCount = SessionStore.loadLong(context, URLEncoder.encode(player.id), 1);
                    playerJson.put("ttimes", playCount);
                    // A count still at 1 means incrementPlayCount never ran for this id. In that
                    // case the id is added to the playlist, so building the JSON writes to
                    // storage.
                    if (1 == playCount) {
                        playerJson.put("accNum", PlayerManager.addToPlaylist(context, URLEncoder.encode(player.id)));
                    }

                    // Reads the key that recordDailyTtf writes and adds one; for example, a stored
                    // 3 is reported as 4.
                    playCount = SessionStore.loadLong(context, URLEncoder.encode(player.id + "_" + "pTTF"), 0) + 1;
                    playerJson.put("ttf", playCount);
                }

                if (player.roles != null) {
                    Iterator iterator = player.roles.iterator();
                    JSONArray rolesJresult = new JSONArray();
                    while (iterator.hasNext()) {
                        rolesJresult.put(iterator.next());
                    }
                    playerJson.put("role", rolesJresult);
                }

                if (!TextUtils.isEmpty(player.name)) {
                    playerJson.put("name", player.name);
                }
                // An age or gender of 0 counts as unset and is left out.
                if (0 != player.age) {
                    playerJson.put("age", player.age);
                }
                if (0 != player.gender) {
                    playerJson.put("gender", player.gender);
                }
                if (!TextUtils.isEmpty(player.source)) {
                    playerJson.put("source", player.source);
                }
                if (!TextUtils.isEmpty(player.rank)) {
                    playerJson.put("rank", player.rank);
                }
                if (!TextUtils.isEmpty(player.server)) {
                    playerJson.put("server", player.server);
                }
                if (!TextUtils.isEmpty(player.comment)) {
                    playerJson.put("comment", player.comment);
                }

                // ts is always written, whichever other fields are set.
                playerJson.put("ts", player.ts);

            } else {
                playerJson = null;
            }

        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        } catch (Error err) {
            Logger.logError(TAG, err);
        }

        return playerJson;
    }

}
