/*
 * Stores the device advertising ID and two lists of tracked events in one private
 * SharedPreferences file. Every static helper goes through a single lazily created instance. The
 * event lists are serialized to JSON with Gson under separate keys, one for tracked events and one
 * for sync events. Reads return an empty list when nothing is stored, so callers never get null
 * back.
 */
package com.dramerio.tmelib.internal.adcache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramerio.tmelib.internal.tracking.EventTracker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdCachePreferences {

    /**
     * Shared by all the static helpers and built on the first getInstance call from whatever
     * context is passed then.
     */
    private static AdCachePreferences instance;
    private SharedPreferences prefs;

    public AdCachePreferences(Context context) {
        prefs = context.getSharedPreferences("com.timmy.ads.prefs", Context.MODE_PRIVATE);
    }


    /**
     * Once the instance exists, the context argument is ignored and the first instance is
     * returned.
     */
    public static AdCachePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AdCachePreferences(context);
        }

        return instance;
    }

    public static void saveAdvertisingId(Context context, String advertisingId) {
        AdCachePreferences instance = getInstance(context);
        // Overwrites any earlier value; the fetcher reads this key before asking the identifier
        // service again.
        instance.prefs.edit().putString("advertising_id_client", advertisingId).apply();
    }

    public static String getAdvertisingId(Context context) {
        AdCachePreferences preferences = getInstance(context);
        // Returns null when no ID has been saved yet.
        return preferences.prefs.getString("advertising_id_client", null);
    }

    public static void saveTrackedEvents(Context context, List<EventTracker.TrackedEvent> trackedEvents) {
        // A null list is stored as an empty JSON array, so a later read yields an empty list.
        if (trackedEvents == null) {
            trackedEvents = new ArrayList<EventTracker.TrackedEvent>();
        }

        // Gson to save on shared preferences
        Gson gson = new Gson();
        // The TypeToken carries the generic element type so Gson maps each element as a
        // TrackedEvent.
        Type listType = new TypeToken<ArrayList<EventTracker.TrackedEvent>>(){}.getType();

        String json = gson.toJson(trackedEvents, listType);

        AdCachePreferences preferences = getInstance(context);
        // Replaces the whole stored list, so callers must pass the complete list and not only new
        // events.
        preferences.prefs.edit().putString("tracked_event_list", json).apply();
    }

    public static ArrayList<EventTracker.TrackedEvent> getTrackedEvents(Context context) {
        AdCachePreferences preferences = getInstance(context);
        String json = preferences.prefs.getString("tracked_event_list", null);
        ArrayList<EventTracker.TrackedEvent> events = null;

        if (json != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<EventTracker.TrackedEvent>>(){}.getType();
            events = gson.fromJson(json, listType);
        }

        // Covers both a missing key and Gson returning null, which it does for an empty string.
        if (events == null) {
            events = new ArrayList<>();
        }

        return events;
    }

    /**
     * Same scheme as saveTrackedEvents but under its own key, so the two lists never overwrite
     * each other.
     */
    public static void saveSyncEvents(Context context, List<EventTracker.TrackedEvent> syncEvents) {
        if (syncEvents == null) {
            syncEvents = new ArrayList<EventTracker.TrackedEvent>();
        }

        // Gson to save on shared preferences
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<EventTracker.TrackedEvent>>(){}.getType();

        String json = gson.toJson(syncEvents, listType);

        AdCachePreferences preferences = getInstance(context);
        preferences.prefs.edit().putString("sync_event_list", json).apply();
    }

    public static ArrayList<EventTracker.TrackedEvent> getSyncEvents(Context context) {
        AdCachePreferences preferences = getInstance(context);
        String json = preferences.prefs.getString("sync_event_list", null);
        ArrayList<EventTracker.TrackedEvent> events = null;

        if (json != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<EventTracker.TrackedEvent>>(){}.getType();
            events = gson.fromJson(json, listType);
        }

        if (events == null) {
            events = new ArrayList<>();
        }

        return events;
    }

}
