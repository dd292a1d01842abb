/*
 * Answers intent queries for plugins: each public method names the component kinds to search,
 * query collects every parser's matches for each kind and sorts them by descending filter
 * priority, and selectBest takes the head of such a list.
 */
package com.meizu.atlas.server.plugin.parser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Resolves an intent against the plugins' parsers (by package name): the matches of all plugins,
 * highest filter priority first.
 */
public class IntentResolver {

    private static final Comparator<ResolveInfo> BY_PRIORITY = new Comparator<ResolveInfo>() {
        @Override
        public int compare(ResolveInfo a, ResolveInfo b) {
            // Descending order: for priorities 0 and 5, compare(0-entry, 5-entry) gives 5, so the
            // 5 entry sorts first.
            return b.priority - a.priority;
        }
    };

    /** The plugins' activities and services that the intent reaches. */
    public static List queryIntent(Context context, Map parsers, Intent intent) {
        // Each parser is asked for activities before services, and the sort is stable, so at equal
        // priority an activity stays ahead.
        return query(context, parsers, intent, PluginParser.ACTIVITIES, PluginParser.SERVICES);
    }

    public static List queryIntentActivities(Context context, Map parsers, Intent intent, int flags) {
        return query(context, parsers, intent, PluginParser.ACTIVITIES);
    }

    public static List queryIntentReceivers(Context context, Map parsers, Intent intent, int flags) {
        return query(context, parsers, intent, PluginParser.RECEIVERS);
    }

    public static List queryIntentProviders(Context context, Map parsers, Intent intent, int flags) {
        return query(context, parsers, intent, PluginParser.PROVIDERS);
    }

    /** The first of a list that query sorted. */
    public static ResolveInfo selectBest(List list) {
        // The list must be non-empty, since get(0) on an empty list throws.
        return (ResolveInfo) list.get(0);
    }

    private static List<ResolveInfo> query(Context context, Map parsers, Intent intent, int... kinds) {
        String resolvedType = intent.resolveTypeIfNeeded(context.getContentResolver());
        List<ResolveInfo> found = new ArrayList<ResolveInfo>();
        // Holding the map's lock keeps code that also synchronizes on it from changing the map
        // mid-loop; every value must be a PluginParser.
        synchronized (parsers) {
            for (Object parser : parsers.values()) {
                for (int kind : kinds) {
                    found.addAll(((PluginParser) parser).queryIntent(intent, resolvedType, kind));
                }
            }
        }
        Collections.sort(found, BY_PRIORITY);
        return found;
    }
}
