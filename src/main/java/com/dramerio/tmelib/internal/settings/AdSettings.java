/*
 * Turns the app's Config into the ordered query parameters of the settings request, and declares
 * the Gson model of the answer: custom settings, the ad configuration of networks and placements,
 * and the raw hyperpush schedule. SettingsProvider builds its request URL from these parameters
 * and parses the answer into SettingsResponse.
 */
package com.dramerio.tmelib.internal.settings;

import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeLib;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings request made from the app's configuration, and the shape of the settings document.
 */
public class AdSettings {

    /**
     * Insertion order becomes the query order, which keeps the URL text identical for identical
     * configs; SettingsProvider uses that text as its cache key.
     */
    final Map<String, String> parameters = new LinkedHashMap<>();
    final Class<? extends TmeCustomSettings> customSettingsClass;

    public AdSettings(TmeLib.Config config) {
        parameters.put("export_id", String.valueOf(config.exportId));
        parameters.put("theme_id", String.valueOf(config.themeId));
        parameters.put("store", config.store);
        parameters.put("platform", config.platform);
        parameters.put("build_version", String.valueOf(config.buildVersion));
        parameters.put("project", config.projectIdentifier);
        // Added last, so an extra parameter named like a built-in one, such as "store", replaces
        // the built-in value.
        parameters.putAll(config.additionalSettingsRequestParameters);
        // Read by SettingsProvider.parse to turn the "custom" object into this class.
        customSettingsClass = config.customSettingsClass;
    }

    public static class SettingsResponse {
        @SerializedName("custom")
        public JsonObject custom;
        @SerializedName("ad-config")
        public AdConfig adConfig;
        /**
         * Kept as raw JSON because HyperPushManager stores its text and compares it as a whole.
         */
        @SerializedName("hyperpush")
        public JsonElement hyperpush;
        /** "custom" read into the configured custom settings class */
        public transient TmeCustomSettings customSettings;
    }

    /**
     * AdvertisingManager.applyConfig reads the networks list to switch the networks on and off.
     */
    public static class AdConfig {
        @SerializedName("networks")
        public List<NetworkEntry> networks;
        @SerializedName("placements")
        public List<PlacementEntry> placements;
    }

    public static class NetworkEntry {
        @SerializedName("key")
        public String key;
        /**
         * This value decides which network switch an entry turns on.
         */
        @SerializedName("network")
        public String network;
        @SerializedName("priority")
        public int priority;
        @SerializedName("increment")
        public int increment;
    }

    public static class PlacementEntry {
        @SerializedName("name")
        public String name;
        @SerializedName("ad-name")
        public String adName;
        @SerializedName("networks")
        public List<String> networks;
    }
}
