/*
 * Builds analytics events as JSON and queues them for an Amazon Kinesis stream through one shared
 * KinesisFactory. initialize must run first: it creates the instance, whose constructor starts the
 * advertising id lookup and opens a KinesisRecorder that stores records in a private app
 * directory. recordEvent wraps the caller's attributes with time, client, app and device data on a
 * background task and saves the record, and every flushInterval-th event triggers submitAll, which
 * sends the queue and resets the counter. recordEvent and submitAll only log and return when no
 * instance exists, while getInstance throws.
 */
package com.dramerio.tmelib.internal.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.exceptions.NetworkException;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dramerio.tmelib.TmeLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class KinesisFactory {
    /**
     * Disk-backed queue: saveRecord only stores a record, and submitAllRecords sends what is
     * stored.
     */
    protected KinesisRecorder recorder;
    protected CognitoCachingCredentialsProvider credentialsProvider;

    protected static KinesisFactory instance;
    protected String streamName;
    /**
     * Advertising id. It is null until the constructor's background lookup succeeds, so events
     * recorded earlier carry no client_id key.
     */
    protected String clientId;
    /**
     * Events counted since the last successful submit, checked against flushInterval in
     * recordEvent.
     */
    protected int eventCount = 0;

    protected Context context;

    // How much events to hold before sending to kinesis
    protected int flushInterval = 3;

    // If Kinesis should send events after given flushInterval automatically or not 
    protected boolean autoFlush = true;

    /**
     * The streamName argument is also passed to the Cognito credentials provider as its identity
     * pool id, and the recorder uses that provider for its uploads. The advertising id result
     * reaches clientId later, on the main thread, through onPostExecute.
     */
    protected KinesisFactory(Context context, String streamName, Regions region) {
        this.streamName = streamName;
        this.context = context;

        // Initialize the Amazon Cognito credentials provider
        credentialsProvider = new CognitoCachingCredentialsProvider(context, streamName, region);

        // Load advertising id in a background task
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String advertisingId = null;

                // Any exception here leaves the id null instead of failing the task.
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = adInfo.getId();
                } catch (NetworkException nE) {
                    // Advertising id stays unknown
                } catch (final Exception e) {
                    // Advertising id stays unknown
                }
                
                return advertisingId;
            }

            @Override
            protected void onPostExecute(String result) {
                deliverResult(result);
            }

            protected void deliverResult(String result) {
                // A null or empty id leaves clientId unchanged.
                if (result == null || result.length() < 1) return;
                clientId = result;

            }
        }.execute();

        // Records live in this app-private directory, so unsent events stay on disk between
        // submits.
        recorder = new KinesisRecorder(
            context.getDir("tmelib_KinesisFactory", Context.MODE_PRIVATE),
            region,
            credentialsProvider
        );
    }

    /**
     *
     * @return Initialized Kinesis Factory instance
     * @throws Exception if instance is not initialized
     */
    public static KinesisFactory getInstance() throws Exception {
        if (instance == null) {

            throw new Exception("You should initialize Kinesis Factory before sending events. Add KinesisFactory setup into your Application class");
        }

        return instance;
    }

    public static KinesisFactory initialize(Context context, String streamName, Regions region) {
        // Later calls return the first instance and ignore their context, stream name and region.
        if (instance == null) {
            instance = new KinesisFactory(context, streamName, region);
        }

        return instance;
    }

    public KinesisRecorder getRecorder() {
        return recorder;
    }

    /**
     * Returns this so it can be chained after initialize. Once called, events are sent only by
     * explicit submitAll calls.
     */
    public KinesisFactory disableAutoFlush() {
        autoFlush = false;
        return this;
    }

    public static void recordEvent(String streamName, String eventName, Attribute... attributes) {
        Map<String, String> attributeMap = new HashMap<String, String>();
        // A repeated attribute name keeps its last value.
        for (Attribute attribute : attributes) {
            attributeMap.put(attribute.name, attribute.value);
        }

        KinesisFactory.recordEvent(streamName, eventName, attributeMap);
    }

    public static void recordEvent(final String streamName, final String eventName, final Map<String, String> attributes) {

        if (instance == null) {
            Log.d("KINESIS","You should initialize Kinesis Factory before sending events. Add KinesisFactory setup into your Application class");
            return;
        }

        // Record event async
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // The count rises even when building the JSON fails below, so a failed event still
                // moves toward the next flush.
                instance.eventCount++;

                String logMessage = eventName + "(";

                try {
                    // Create a JSONObject from the event and its attributes
                    JSONObject event = new JSONObject();

                    // Event name
                    event.put("name", eventName);

                    // Attributes
                    JSONObject attributesJSON = new JSONObject();
                    for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                        String k = attribute.getKey();
                        String v = attribute.getValue();
                        attributesJSON.put(k, v);

                        logMessage = logMessage + k + "=" + v + "; ";
                    }

                    // Get timezone
                    SimpleDateFormat tz = new SimpleDateFormat("Z");
                    // The device's local UTC offset, such as +0200, kept next to the GMT time
                    // below.
                    String currentTimeZone = tz.format(new Date());

                    // Format and save current time
                    SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
                    // The time is written in GMT, so its offset suffix is always +0000.
                    dateFormatGmt.setTimeZone(TimeZone.getTimeZone("gmt"));
                    event.put("time", dateFormatGmt.format(new Date()));


                    // Client information
                    event.put("client", new JSONObject()
                        .put("cognito_id", instance.credentialsProvider.getCachedIdentityId())
                        .put("client_id", instance.clientId)
                    );

                    // Application information
                    event.put("app", new JSONObject()
                        .put("package", instance.context.getPackageName())
                        .put("version", TmeLib.getConfig().buildVersion)
                        .put("template", TmeLib.getConfig().projectIdentifier)
                    );

                    // Device information
                    DisplayMetrics displayMetrics = instance.context.getResources().getDisplayMetrics();
                    // Height comes first, e.g. 1920x1080 on a portrait phone.
                    String displayMetricsSize = displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;
                    // The country comes from the mobile network the phone reports, not from the
                    // locale.
                    String simCountry = ((TelephonyManager) instance.context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();

                    event.put("device", new JSONObject()
                        .put("locale", new JSONObject()
                            .put("code", Locale.getDefault().toString())
                            .put("country", simCountry)
                            .put("language", Locale.getDefault().getLanguage())
                            .put("tz", currentTimeZone)
                        )
                        .put("make", Build.MANUFACTURER)
                        .put("model", Build.MODEL)
                        .put("size", displayMetricsSize)
                        .put("platform", new JSONObject()
                            .put("name", "ANDROID")
                            .put("version", Build.VERSION.RELEASE)
                        )
                    );

                    // Attributes parent object
                    event.put("attributes", attributesJSON);

                    // Save each event
                    instance.getRecorder().saveRecord(event.toString(), streamName);

                } catch (JSONException e) {
                    // On a JSON error the record is not saved, but the log line and the flush
                    // check below still run.
                    e.printStackTrace();
                }

                Log.i("KINESIS", logMessage + ")");

                // When flush count reached, then send data to kinesis
                if (instance.eventCount % instance.flushInterval == 0 && instance.autoFlush) {
                    KinesisFactory.submitAll();
                }

                return null;
            }

        }.execute();
    }

    public static void submitAll() {
        if (instance == null) {
            Log.d("KINESIS","You should initialize Kinesis Factory before sending events. Add KinesisFactory setup into your Application class");
            return;
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    instance.getRecorder().submitAllRecords();
                    // Reset only after a successful send. An AmazonClientException leaves the
                    // count as it was.
                    instance.eventCount = 0;
                }
                catch (AmazonClientException ace) {
                    Log.d("KINESIS", ace.getMessage());
                    ace.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Name and value pair for the varargs recordEvent, whose loop reads the fields directly.
     */
    public static class Attribute {
        private final String name;
        private final String value;

        public Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
