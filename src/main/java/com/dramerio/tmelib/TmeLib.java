/*
 * Static entry point of the library. initialize keeps the app's Config, opens the advertising
 * preferences, registers the notification job creator, gives the hyperpush manager its context and
 * starts the settings fetch. When the settings document arrives, its "hyperpush" object becomes
 * the notification schedule. The advertising events listeners are held in one static list that
 * callers add to and read. Config is a plain holder of public fields, filled through
 * ConfigBuilder, and AdSettings later turns it into request parameters.
 */
package com.dramerio.tmelib;

import android.app.Application;

import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.hyperpush.HyperPushManager;
import com.dramerio.tmelib.internal.hyperpush.jobs.NotificationJobCreator;
import com.dramerio.tmelib.internal.settings.AdSettings;
import com.dramerio.tmelib.internal.settings.SettingsProvider;
import com.evernote.android.job.JobManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the library: the app's configuration and the advertising events listeners.
 */
public class TmeLib {

    /**
     * Null until initialize runs; AdSettings and the settings URL are built from it.
     */
    private static Config config;
    /**
     * A plain list with no duplicate check: adding the same listener twice makes it hear every
     * event twice.
     */
    private static final List<TmeAdvertisingEventsListener> listeners = new ArrayList<>();

    public static void initialize(final Application application, Config config) {
        // Stored first so that any code reading getConfig during the steps below already sees it.
        TmeLib.config = config;
        AdvertisingManager.getInstance().initialize(application);
        // JobManager.create has to run before any JobRequest is scheduled, and the creator must be
        // registered so android-job can build the hyperpush job when it fires.
        JobManager.create(application).addJobCreator(new NotificationJobCreator());
        HyperPushManager.getInstance().setSchedule(application, null); // its context, for a job run before the answer
        // start fetching the settings document so the first screen finds it early; it holds the hyperpush schedule
        SettingsProvider.getInstance().fetch(application, new AdSettings(config), new TmeResultCallback<AdSettings.SettingsResponse>() {
            @Override
            public void onResult(AdSettings.SettingsResponse result) {
                // A null result means the fetch failed, so the schedule stored earlier stays in
                // force.
                if (result != null) HyperPushManager.getInstance().setSchedule(application, result.hyperpush);
            }
        });
    }

    public static Config getConfig() {
        return config;
    }

    public static void addAdvertisingEventsListener(TmeAdvertisingEventsListener listener) {
        listeners.add(listener);
    }

    public static List<TmeAdvertisingEventsListener> getAdvertisingEventsListeners() {
        return listeners;
    }

    /**
     * Public mutable fields with defaults: zero for the ints, null for the strings, and the base
     * TmeCustomSettings class for the custom settings.
     */
    public static class Config {
        public Class<? extends TmeCustomSettings> customSettingsClass = TmeCustomSettings.class;
        public int exportId;
        public int themeId;
        public String store;
        public String platform;
        public int buildVersion;
        public String projectIdentifier;
        /**
         * A LinkedHashMap keeps insertion order, so these parameters are appended to the settings
         * URL in a stable order.
         */
        public final Map<String, String> additionalSettingsRequestParameters = new LinkedHashMap<>();
        public final List<String> facebookTestDevices = new ArrayList<>();
        public final List<String> adMobTestDevices = new ArrayList<>();
    }

    public static class ConfigBuilder {
        /**
         * build returns this same object each time, so setters called after build still change the
         * Config that was returned.
         */
        private final Config config = new Config();

        public ConfigBuilder setCustomSettingsClass(Class<? extends TmeCustomSettings> customSettingsClass) {
            config.customSettingsClass = customSettingsClass;
            return this;
        }

        public ConfigBuilder setExportId(int exportId) {
            config.exportId = exportId;
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            config.themeId = themeId;
            return this;
        }

        public ConfigBuilder setStore(String store) {
            config.store = store;
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            config.platform = platform;
            return this;
        }

        public ConfigBuilder setBuildVersion(int buildVersion) {
            config.buildVersion = buildVersion;
            return this;
        }

        /**
         * Putting the same name twice keeps its first position and replaces only its value.
         */
        public ConfigBuilder putAdditionalSettingsRequestParameter(String name, String value) {
            config.additionalSettingsRequestParameters.put(name, value);
            return this;
        }

        public ConfigBuilder setProjectIdentifier(String projectIdentifier) {
            config.projectIdentifier = projectIdentifier;
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
