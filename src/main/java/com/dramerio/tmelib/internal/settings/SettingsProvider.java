/*
 * A process-wide singleton caches one settings document keyed by the full request URL. It joins
 * concurrent requests for the same URL into one OkHttp call and answers every waiting callback on
 * the main thread. Answers go through deliver, which drops those for a URL no longer current,
 * stores the document, applies its ad configuration to AdvertisingManager and then runs the queued
 * callbacks. A failed or unreadable answer is stored as null, so the next fetch asks the server
 * again.
 */
package com.dramerio.tmelib.internal.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gets the settings document from the settings server (System property "tmelib.settings.url", else the
 * tme_settings_url resource) with the request's parameters, and keeps it for the process.
 */
public class SettingsProvider {

    private static SettingsProvider instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks waiting for the current request; a request replaced by another one leaves its
     * callbacks here, and they receive the newer answer.
     */
    private final List<TmeResultCallback<AdSettings.SettingsResponse>> pending = new ArrayList<>();
    /**
     * URL of the document held or being fetched; deliver compares against it to drop stale
     * answers.
     */
    private String url;
    private AdSettings.SettingsResponse response;
    /**
     * True while a request for url is in flight; deliver clears it.
     */
    private boolean fetching;

    public static synchronized SettingsProvider getInstance() {
        if (instance == null) {
            instance = new SettingsProvider();
        }
        return instance;
    }

    /** @return the document for the request once fetched, else null */
    public AdSettings.SettingsResponse getResponse(Context context, AdSettings adSettings) {
        // Null when the parameters differ, when the fetch has not finished, or when it failed.
        return url(context, adSettings).equals(url) ? response : null;
    }

    /**
     * Answers the callback on the main thread with the document, fetching it first unless it is in; with null
     * when the server can't be reached (the next call asks again).
     */
    public void fetch(Context context, final AdSettings adSettings, final TmeResultCallback<AdSettings.SettingsResponse> callback) {
        final String requestUrl = url(context, adSettings);
        if (requestUrl.equals(url) && response != null) {
            if (callback != null) {
                // Posted even on a cache hit, so the callback never runs inside fetch itself.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response);
                    }
                });
            }
            return;
        }
        // Queued before the checks below, so it is answered by whichever request is running when
        // deliver runs.
        if (callback != null) pending.add(callback);
        // A request for the same URL is already in flight, so this call only joins its wait.
        if (fetching && requestUrl.equals(url)) return;
        url = requestUrl;
        // Cleared so that getResponse and the cache check do not return an old document while the
        // new URL is loading.
        response = null;
        fetching = true;
        client.newCall(new Request.Builder().url(requestUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("TMESettings", "settings request failed: " + e);
                // Failure is delivered as null, which also clears fetching, so the next fetch
                // starts a new request.
                deliver(requestUrl, null);
            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                AdSettings.SettingsResponse parsed = null;
                try {
                    // A non-2xx status leaves parsed as null, the same as a network failure.
                    if (httpResponse.isSuccessful()) {
                        parsed = parse(httpResponse.body().string(), adSettings.customSettingsClass);
                    }
                } catch (RuntimeException e) {
                    // Gson reports malformed JSON with RuntimeException subclasses, so an
                    // unreadable document is also delivered as null.
                    Log.d("TMESettings", "settings document unreadable: " + e);
                } finally {
                    // Runs on both paths so the response body is always released.
                    httpResponse.close();
                }
                deliver(requestUrl, parsed);
            }
        });
    }

    /**
     * Static and stateless, so it can parse a document that was not fetched by this provider.
     */
    public static AdSettings.SettingsResponse parse(String json, Class<? extends TmeCustomSettings> customSettingsClass) {
        Gson gson = new Gson();
        // Gson returns null for an empty string, which this method passes on as a null result.
        AdSettings.SettingsResponse parsed = gson.fromJson(json, AdSettings.SettingsResponse.class);
        // The custom settings object is filled only when the document has a "custom" object;
        // otherwise it stays null.
        if (parsed != null && parsed.custom != null) {
            parsed.customSettings = gson.fromJson(parsed.custom, customSettingsClass);
        }
        return parsed;
    }

    private void deliver(final String requestUrl, final AdSettings.SettingsResponse parsed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. An answer for an older URL is dropped: with A in
                // flight, a fetch of B leaves both callbacks queued, A's answer is ignored and B's
                // answer reaches both callbacks.
                if (!requestUrl.equals(url)) return;
                fetching = false;
                response = parsed;
                // A null result leaves the network switches from the previous document unchanged.
                if (parsed != null) AdvertisingManager.getInstance().applyConfig(parsed.adConfig);
                // The callbacks are copied and the queue is cleared first, so a callback that
                // calls fetch again queues itself for the next answer and does not change the list
                // being looped over.
                List<TmeResultCallback<AdSettings.SettingsResponse>> callbacks = new ArrayList<>(pending);
                pending.clear();
                for (TmeResultCallback<AdSettings.SettingsResponse> callback : callbacks) {
                    callback.onResult(parsed);
                }
            }
        });
    }

    private static String url(Context context, AdSettings adSettings) {
        // The system property, when set, takes precedence over the string resource.
        String base = System.getProperty("tmelib.settings.url");
        if (base == null) base = context.getString(R.string.tme_settings_url);
        HttpUrl.Builder builder = HttpUrl.parse(base).newBuilder();
        for (Map.Entry<String, String> parameter : adSettings.parameters.entrySet()) {
            builder.addQueryParameter(parameter.getKey(), parameter.getValue());
        }
        // This text is both the request address and the cache key compared in fetch and
        // getResponse.
        return builder.build().toString();
    }
}
