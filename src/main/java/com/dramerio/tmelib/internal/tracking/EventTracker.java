/*
 * Records named user actions with the time they happened in the list kept by AdCachePreferences,
 * and answers whether a name was ever recorded; each write reads the whole stored list, appends
 * one entry and saves the list back.
 */
package com.dramerio.tmelib.internal.tracking;

import android.content.Context;

import com.dramerio.tmelib.internal.adcache.AdCachePreferences;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Keeps the events the user performed (through AdCachePreferences), for the hyperpush conditions.
 */
public class EventTracker {

    /**
     * Duplicates are kept: tracking the same name twice stores two entries, each stamped with the
     * current time in milliseconds.
     */
    public static void trackEvent(Context context, String name) {
        List<TrackedEvent> events = AdCachePreferences.getTrackedEvents(context);
        events.add(new TrackedEvent(name, System.currentTimeMillis()));
        AdCachePreferences.saveTrackedEvents(context, events);
    }

    /**
     * Matches by name only and ignores timestamps; name must not be null because equals is called
     * on it, while stored entries with a null name never match.
     */
    public static boolean isPerformed(Context context, String name) {
        for (TrackedEvent event : AdCachePreferences.getTrackedEvents(context)) {
            if (name.equals(event.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The SerializedName keys fix the JSON field names Gson uses for the stored list, so renaming
     * the Java fields does not change the saved format.
     */
    public static class TrackedEvent {
        @SerializedName("name")
        public String name;

        @SerializedName("timestamp")
        public long timestamp;

        public TrackedEvent(String name, long timestamp) {
            this.name = name;
            this.timestamp = timestamp;
        }
    }
}
