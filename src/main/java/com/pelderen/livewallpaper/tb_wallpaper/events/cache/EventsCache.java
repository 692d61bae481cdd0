/*
 * Keeps a duplicate-free in-memory list of ItemSelectedEvent objects, writes it to a file as a
 * JSON array with Gson and later reads the file back to repost events on the default EventBus,
 * filtered by group. Uri values are stored as strings. The state field marks a load or save in
 * progress, and save does nothing while a load is running.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events.cache;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EventsCache {

    /**
     * Null until the first add, so save returns false and writes nothing before then.
     */
    protected List<ItemSelectedEvent> mEvents = null;
    protected File mFile;

    public EventsCache(File f) {
        mFile = f;
    }

    public enum State {
        LOADING,
        SAVING,
        IDLE;
    }

    /**
     * Set to LOADING for the length of loadAndPost and to SAVING inside saveEvents; both return it
     * to IDLE on every path they take.
     */
    protected State mState = State.IDLE;

    public State getState() {
        return mState;
    }

    /**
     * Skips an event equal to one already cached, so adding the same event twice keeps one copy;
     * the list is created only when the first new event arrives.
     */
    public void add(ItemSelectedEvent event) {

        if (mEvents != null) {
            for (ItemSelectedEvent cachedEvent : mEvents) {
                if (cachedEvent.equals(event))
                    return;
            }
        }

        if (mEvents == null)
            mEvents = new ArrayList<>();

        mEvents.add(event);
    }

    public void remove(ItemSelectedEvent event) {
        if (mEvents != null)
            mEvents.remove(event);
    }

    public boolean save() {
        // Returns false without touching the file when nothing was added or a load is in progress.
        return (mEvents != null && mState != State.LOADING) ? saveEvents(mFile, mEvents) : false;
    }

    /**
     * The loaded list is posted but not kept in mEvents. Returns true when at least one event was
     * read, even if none of them matched the group.
     */
    public boolean loadAndPost(Class<?> itemSelectedEventDataClass, CachedEvent.Group group) {
        mState = State.LOADING;
        boolean dataLoaded = false;

        List<ItemSelectedEvent> events = loadEvents(mFile, itemSelectedEventDataClass);

        if (events != null && events.size() > 0) {
            // For a file holding see-more A, start-up B, see-more C, LOAD_ALL posts B, then A,
            // then C; events of any other group are not posted.
            if (group == CachedEvent.Group.LOAD_ALL) {
                // start-up events are posted before the see-more ones
                for (int pos = 0; pos < events.size(); ++pos) {
                    ItemSelectedEvent event = events.get(pos);
                    if (event.group == CachedEvent.Group.PAGE_START_UP)
                        EventBus.getDefault().post(event);
                }

                for (int pos = 0; pos < events.size(); ++pos) {
                    ItemSelectedEvent event = events.get(pos);
                    if (event.group == CachedEvent.Group.PAGE_SEE_MORE)
                        EventBus.getDefault().post(event);
                }

            } else {
                for (int pos = 0; pos < events.size(); ++pos) {
                    ItemSelectedEvent event = events.get(pos);
                    if (event.group == group)
                        EventBus.getDefault().post(event);
                }
            }

            mState = State.IDLE;
            dataLoaded = true;
        } else {
            mState = State.IDLE;
        }
        return dataLoaded;
    }

    /**
     * Turns a Uri into its string form and rebuilds it with Uri.parse, so Uri fields round-trip as
     * plain JSON strings.
     */
    protected class UriInOut implements JsonDeserializer<Uri>, JsonSerializer<Uri> {

        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }

        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Uri.parse(json.getAsString());
        }
    }

    /**
     * Returns null when the file is missing or when reading or parsing throws; the error is only
     * printed.
     */
    @SuppressWarnings("unchecked")
    protected List<ItemSelectedEvent> loadEvents(File itemsFile, final Class<?> itemSelectedEventDataClass) {
        List<ItemSelectedEvent> events = null;

        if (!itemsFile.exists())
            return null;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriInOut());
        // event payloads declared as Serializable are read back as the given data class
        gsonBuilder.registerTypeAdapter(Serializable.class, new JsonDeserializer<Serializable>() {

            @Override
            public Serializable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // Every value declared as Serializable, in events and nested objects alike, is
                // read as this single class.
                return context.deserialize(json, itemSelectedEventDataClass);
            }
        });
        Gson gson = gsonBuilder.create();

        Type listType = new TypeToken<List<ItemSelectedEvent>>() {}.getType();
        try (FileReader reader = new FileReader(itemsFile)) {
            events = gson.fromJson(reader, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return events;
    }

    protected boolean saveEvents(File itemsFile, List<ItemSelectedEvent> events) {
        mState = State.SAVING;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriInOut());
        Gson gson = gsonBuilder.create();

        if (itemsFile.exists()) {
            try {
                itemsFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {

            // PrintWriter truncates an existing file, so each save replaces the whole file with
            // the current list.
            PrintWriter writer = new PrintWriter(itemsFile);
            writer.println(gson.toJson(events));
            writer.close();
            mState = State.IDLE;

            return true;

        } catch (Exception e1) {
            e1.printStackTrace();
            mState = State.IDLE;
            return false;
        }
    }

}
