// Stand-in for the Localytics SDK (com.localytics.android.Localytics), which no registry serves:
// tagged events are kept, one JSON line each, in the app's file "localytics_events" instead of being uploaded.
package com.localytics.android;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class Localytics {
    static final String EVENTS_FILE = "localytics_events";

    private static Context sContext;

    public static void autoIntegrate(Application application) {
        sContext = application.getApplicationContext();
    }

    public static synchronized void tagEvent(String eventName, Map<String, String> attributes) {
        if (sContext == null) {
            return; // not integrated: the SDK drops the event
        }
        try (FileWriter writer = new FileWriter(new File(sContext.getFilesDir(), EVENTS_FILE), true)) {
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("attributes", new JSONObject(attributes));
            writer.write(event.toString() + "\n");
        } catch (IOException | org.json.JSONException e) {
            e.printStackTrace();
        }
    }
}
