/*
 * A singleton keeps the schedule's JSON text and the index of the next item in private
 * preferences, so progress survives a process restart. setSchedule stores a schedule it has not
 * seen before and books the first job. showNextNotification skips items whose rules fail, shows
 * one notification and books the job for the item after it. Only one job is ever pending, since
 * every request uses the same tag and replaces the current one. When an item names pictures, they
 * are fetched with Picasso on a worker thread before the notification is built.
 */
package com.dramerio.tmelib.internal.hyperpush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.dramerio.tmelib.internal.hyperpush.model.Item;
import com.dramerio.tmelib.internal.hyperpush.model.NotificationContent;
import com.dramerio.tmelib.internal.hyperpush.model.Rules;
import com.dramerio.tmelib.internal.hyperpush.model.Schedule;
import com.dramerio.tmelib.internal.tracking.EventTracker;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows the notifications of the settings' "hyperpush" schedule, one after another, through android-job.
 * Delays are in seconds: the first item is due initial-delay + its delay after the schedule arrives, each
 * next one its delay after the previous notification. An item whose conditions fail is skipped.
 */
public class HyperPushManager {

    /**
     * Every request uses this tag, and setUpdateCurrent replaces a pending job that has it.
     */
    public static final String JOB_TAG = "tme-hyperpush-next-notification";

    private static final String PREFS = "com.dramerio.tmelib.hyperpush";
    /**
     * Holds the schedule as compact JSON text; setSchedule compares new input against it, and
     * showNextNotification parses it again on each run.
     */
    private static final String KEY_SCHEDULE = "schedule";
    /**
     * Index of the first item not yet considered; when it equals the item count, the schedule is
     * finished.
     */
    private static final String KEY_NEXT_ITEM = "next-item";

    // an item's intent is a URI: "intent:#Intent;...;end" or a plain link to view
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Intent.class, new JsonDeserializer<Intent>() {
        @Override
        public Intent deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            try {
                // URI_INTENT_SCHEME reads "intent:" URIs into a full Intent, and any other URI
                // becomes a plain view intent for that link.
                return Intent.parseUri(json.getAsString(), Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                // A malformed string gives a null intent, and notify then falls back to the app's
                // launch intent.
                return null;
            }
        }
    }).create();

    private static HyperPushManager instance;

    /**
     * The application context, set by setSchedule; while it is null, showNextNotification does
     * nothing.
     */
    private Context context;

    public static synchronized HyperPushManager getInstance() {
        if (instance == null) {
            instance = new HyperPushManager();
        }
        return instance;
    }

    /**
     * Takes the settings document's "hyperpush" object; a schedule not seen before starts from its first item.
     */
    public void setSchedule(Context context, JsonElement hyperpush) {
        // Taken before the null check, so even a call with a null schedule gives the manager the
        // context it needs for prefs().
        this.context = context.getApplicationContext();
        SharedPreferences prefs = prefs();
        // The same schedule text sent again, for example with each new settings fetch, leaves the
        // stored position alone instead of starting over.
        if (hyperpush == null || hyperpush.toString().equals(prefs.getString(KEY_SCHEDULE, null))) {
            return;
        }
        // The index is reset to 0 along with the new text, so a changed schedule starts again from
        // its first item.
        prefs.edit().putString(KEY_SCHEDULE, hyperpush.toString()).putInt(KEY_NEXT_ITEM, 0).apply();

        Schedule schedule = GSON.fromJson(hyperpush, Schedule.class);
        if (schedule.items != null && !schedule.items.isEmpty()) {
            // For example, initialDelay 60 and a first item delay of 30 book the job 90 seconds
            // from now.
            scheduleJob(schedule.initialDelay + schedule.items.get(0).delay);
        }
    }

    /**
     * Shows the next item whose conditions hold, then schedules the one after it.
     */
    public void showNextNotification() {
        if (context == null || prefs().getString(KEY_SCHEDULE, null) == null) {
            return;
        }
        // The stored text is parsed again on each run, so nothing from setSchedule needs to stay
        // in memory.
        List<Item> items = GSON.fromJson(prefs().getString(KEY_SCHEDULE, null), Schedule.class).items;
        int index = prefs().getInt(KEY_NEXT_ITEM, 0);
        // Items whose rules fail are skipped on the spot: if item 2 fails and item 3 passes, item
        // 3 is shown and the index becomes 4.
        while (index < items.size() && !conditionsHold(items.get(index).conditions)) {
            index++;
        }
        if (index >= items.size()) {
            // Storing an index equal to the size marks the schedule as finished, and no further
            // job is booked.
            prefs().edit().putInt(KEY_NEXT_ITEM, index).apply();
            return;
        }

        final Item item = items.get(index++);
        // The index is stored before the notification is built, so a failure while showing it does
        // not repeat the same item.
        prefs().edit().putInt(KEY_NEXT_ITEM, index).apply();
        if (index < items.size()) {
            // The next delay is counted from now. If that next item's rules fail when the job
            // fires, the item after it is shown at that moment instead of after its own delay.
            scheduleJob(items.get(index).delay);
        }

        final NotificationContent content = item.notification;
        if (content.bigPictureUri == null && content.largeIconUri == null) {
            // With no pictures, the notification is built on the calling thread.
            notify(item, null, null);
        } else {
            // pictures are loaded off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The qualified name is needed because, inside the Runnable, a plain notify
                    // would be looked up on the anonymous class, which already has Object.notify.
                    // Either bitmap may be null.
                    HyperPushManager.this.notify(item, load(content.bigPictureUri), load(content.largeIconUri));
                }
            }).start();
        }
    }

    private void scheduleJob(int delaySeconds) {
        new JobRequest.Builder(JOB_TAG)
                .setExact(Math.max(1L, TimeUnit.SECONDS.toMillis(delaySeconds)))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    /**
     * All rules must hold together. A null rule set, or a null rule inside it, places no limit.
     */
    private boolean conditionsHold(Rules rules) {
        if (rules == null) {
            return true;
        }
        if (rules.expiration != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The date is parsed as the start of that day in the device's default time zone,
                // and the item stops qualifying from that instant.
                if (System.currentTimeMillis() >= format.parse(rules.expiration).getTime()) {
                    return false;
                }
            } catch (ParseException e) {
                // An expiration that cannot be parsed makes the item fail rather than show.
                return false;
            }
        }
        if (rules.packages != null) {
            // Each listed package must be installed, and each package under notInstalled must be
            // absent.
            for (String name : orEmpty(rules.packages.installed)) {
                if (!isInstalled(name)) {
                    return false;
                }
            }
            for (String name : orEmpty(rules.packages.notInstalled)) {
                if (isInstalled(name)) {
                    return false;
                }
            }
        }
        if (rules.events != null) {
            // The same all-must-hold rule applies to events, checked through EventTracker with the
            // stored context.
            for (String name : orEmpty(rules.events.performed)) {
                if (!EventTracker.isPerformed(context, name)) {
                    return false;
                }
            }
            for (String name : orEmpty(rules.events.notPerformed)) {
                if (EventTracker.isPerformed(context, name)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which the catch below turns into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void notify(Item item, Bitmap bigPicture, Bitmap largeIcon) {
        NotificationContent content = item.notification;
        Intent intent = item.intent != null ? item.intent
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(content.titleText)
                .setContentText(content.bodyText)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setDefaults((content.sound ? NotificationCompat.DEFAULT_SOUND : 0)
                        | (content.vibration ? NotificationCompat.DEFAULT_VIBRATE : 0))
                .setContentIntent(PendingIntent.getActivity(context, item.identifier, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        if ("big-text".equals(content.type)) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content.bodyText));
        } else if ("big-picture".equals(content.type) && bigPicture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same identifier is also the notification id, so a later item with that identifier
        // replaces the earlier notification.
        manager.notify(item.identifier, builder.build());
    }

    private Bitmap load(String uri) {
        try {
            // Picasso's get blocks, which is why it is only called from the worker thread; a null
            // URI or any load failure gives null.
            return uri == null ? null : Picasso.with(context).load(uri).get();
        } catch (Exception e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        // Requires context to be set; both public methods make sure it is before they get here.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list != null ? list : Collections.<T>emptyList();
    }
}
