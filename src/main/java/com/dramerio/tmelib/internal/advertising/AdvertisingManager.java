/*
 * Process-wide singleton holding three kinds of state. The network switches are replaced by
 * applyConfig whenever a settings document arrives, and until then every switch is on. The install
 * referrer lives in private preferences opened by initialize. The show and click counts exist only
 * in memory and restart at zero with each process.
 */
package com.dramerio.tmelib.internal.advertising;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramerio.tmelib.internal.settings.AdSettings;

/**
 * Which ad networks are on (from the ad configuration), the install referrer, and the show/click counts.
 */
public class AdvertisingManager {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still get a single
     * instance.
     */
    private static AdvertisingManager instance;

    /**
     * Null until initialize runs; getReferrer checks for that, setReferrer does not.
     */
    private SharedPreferences prefs;
    private boolean enabled = true;
    private boolean facebookEnabled = true;
    private boolean admobEnabled = true;
    private boolean supersonicEnabled = true;
    private int showCount;
    private int clickCount;

    public static synchronized AdvertisingManager getInstance() {
        if (instance == null) {
            instance = new AdvertisingManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        prefs = context.getSharedPreferences("com.dramerio.tmelib.advertising", Context.MODE_PRIVATE);
    }

    /** Switches each network on when the configuration lists it; advertising is on when any network is listed. */
    public void applyConfig(AdSettings.AdConfig config) {
        // A null config, a missing network list and an empty one all turn advertising off.
        enabled = config != null && config.networks != null && !config.networks.isEmpty();
        // Every switch is cleared first, so a network that drops out of a new configuration is
        // turned off instead of keeping its previous value.
        facebookEnabled = false;
        admobEnabled = false;
        supersonicEnabled = false;
        if (!enabled) return;
        for (AdSettings.NetworkEntry entry : config.networks) {
            // String.valueOf maps a null network to "null", which matches none of the tests below.
            String network = String.valueOf(entry.network);
            // For example, "facebook-2" and "t-me" both turn Facebook on, while "admob-1" turns on
            // only AdMob.
            facebookEnabled |= network.startsWith("facebook") || network.equals("t-me");
            admobEnabled |= network.startsWith("admob");
            supersonicEnabled |= network.equals("supersonic");
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    public boolean isAdmobEnabled() {
        return admobEnabled;
    }

    public boolean isSupersonicEnabled() {
        return supersonicEnabled;
    }

    public void setReferrer(String referrer) {
        prefs.edit().putString("referrer", referrer).apply();
    }

    public String getReferrer() {
        return prefs == null ? null : prefs.getString("referrer", null);
    }

    public void recordShow() {
        showCount++;
    }

    /**
     * recordClick, onBannerClicked and onNativeClicked all raise the same single counter.
     */
    public void recordClick() {
        clickCount++;
    }

    public void onBannerClicked() {
        clickCount++;
    }

    public void onNativeClicked() {
        clickCount++;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getClickCount() {
        return clickCount;
    }
}
