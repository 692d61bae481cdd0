/*
 * Builds the interstitial manager once the ad settings arrive, and answers banner, custom-settings
 * and native-manager requests from those settings. onCreate makes mAdSettings, which every later
 * SettingsProvider call takes, so onCreate must run before any public method. The first fetch
 * creates the InterstitialManager through InterstitialFactory if it answers while the activity is
 * still alive. onResume, onPause and onDestroy are then passed on to that manager. loadBanner and
 * getFacebookNativeManager fetch the settings again and choose a network with findNetwork.
 * showInterstitial instead reads the stored response at once and decides on the spot.
 */
package com.dramerio.tmelib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dramerio.tmelib.internal.advertising.AdIdentifiers;
import com.dramerio.tmelib.internal.advertising.AdvertisingError;
import com.dramerio.tmelib.internal.advertising.admob.AdMobBannerAd;
import com.dramerio.tmelib.internal.advertising.banners.BannerAdapter;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookBannerAd;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialAdHandler;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialFactory;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialManager;
import com.dramerio.tmelib.internal.settings.AdSettings;
import com.dramerio.tmelib.internal.settings.SettingsProvider;
import com.facebook.ads.NativeAdsManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity with the library's services: the custom settings, banners, interstitials and Facebook natives,
 * each placed by the ad configuration of the settings document.
 */
public class TmeAppCompatActivity extends AppCompatActivity {

    /**
     * Number of ads that each NativeAdsManager built here is asked to hold.
     */
    private static final int NATIVE_ADS_COUNT = 5;

    /**
     * Main-looper handler, so showInterstitial's failure callbacks come after it returns and on
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One NativeAdsManager per placement name, made on the first getFacebookNativeManager call for
     * that name and returned again on later calls.
     */
    private final Map<String, NativeAdsManager> mNativeManagers = new HashMap<>();
    /**
     * Set in onCreate from TmeLib.getConfig(). getCustomSettings, loadBanner, showInterstitial and
     * getFacebookNativeManager all pass it to SettingsProvider.
     */
    private AdSettings mAdSettings;
    /**
     * Null until the first settings fetch in onCreate succeeds, and null again after onDestroy;
     * each use checks for null first.
     */
    private InterstitialManager mInterstitials;

    /**
     * Passed to InterstitialFactory. It sends each interstitial event on to the listeners that
     * TmeLib.getAdvertisingEventsListeners() returns when the event happens.
     */
    private final TmeAdvertisingEventsListener mEventsListener = new TmeAdvertisingEventsListener() {
        @Override
        public void onInterstitialClicked(TmeAppCompatActivity activity, String placement, String network, long durationMillis) {
            for (TmeAdvertisingEventsListener listener : TmeLib.getAdvertisingEventsListeners()) {
                listener.onInterstitialClicked(activity, placement, network, durationMillis);
            }
        }

        @Override
        public void onInterstitialDismissed(TmeAppCompatActivity activity, String placement, String network, long durationMillis) {
            for (TmeAdvertisingEventsListener listener : TmeLib.getAdvertisingEventsListeners()) {
                listener.onInterstitialDismissed(activity, placement, network, durationMillis);
            }
        }

        @Override
        public void onInterstitialReturnedAfterClick(TmeAppCompatActivity activity, String placement, String network, long replyMillis) {
            for (TmeAdvertisingEventsListener listener : TmeLib.getAdvertisingEventsListeners()) {
                listener.onInterstitialReturnedAfterClick(activity, placement, network, replyMillis);
            }
        }
    };

    /**
     * The manager's state reports are only logged under the tag "TMEInt".
     */
    private final InterstitialAdHandler mInterstitialHandler = new InterstitialAdHandler() {
        @Override
        public void onLoaded(String name) {
            Log.d("TMEInt", "loaded " + name);
        }

        @Override
        public void onShow(String name, String placement) {
            Log.d("TMEInt", "show " + name + " at " + placement);
        }

        @Override
        public void onFailedToLoad(String name, String state) {
            Log.d("TMEInt", "failed " + name + " " + state);
        }

        @Override
        public void onClosed(String placement) {
            Log.d("TMEInt", "closed at " + placement);
        }

        @Override
        public void onAllLoaded() {
            Log.d("TMEInt", "all loaded");
        }

        @Override
        public void onAllClosed() {
            Log.d("TMEInt", "all closed");
        }

        @Override
        public void onIdle() {
            Log.d("TMEInt", "idle");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdSettings = new AdSettings(TmeLib.getConfig());
        // The callback can come after the activity is gone. A null response or a destroyed
        // activity leaves mInterstitials null, so interstitials are then unavailable for this
        // instance.
        SettingsProvider.getInstance().fetch(this, mAdSettings, new TmeResultCallback<AdSettings.SettingsResponse>() {
            @Override
            public void onResult(AdSettings.SettingsResponse result) {
                if (result != null && !isDestroyed()) {
                    mInterstitials = InterstitialFactory.create(TmeAppCompatActivity.this, mAdSettings, mInterstitialHandler, mEventsListener);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until the settings arrive there is no manager, and the resume is not passed on.
        if (mInterstitials != null) mInterstitials.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInterstitials != null) mInterstitials.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInterstitials != null) mInterstitials.onDestroy();
        // Cleared so that a later showInterstitial takes the error path instead of calling a
        // destroyed manager.
        mInterstitials = null;
    }

    /** Answers on the main thread with the custom settings, or null when the settings server can't be reached. */
    public void getCustomSettings(final TmeResultCallback<TmeCustomSettings> callback) {
        SettingsProvider.getInstance().fetch(this, mAdSettings, new TmeResultCallback<AdSettings.SettingsResponse>() {
            @Override
            public void onResult(AdSettings.SettingsResponse result) {
                // A failed fetch reaches the caller as null and is not retried here.
                callback.onResult(result == null ? null : result.customSettings);
            }
        });
    }

    /** Loads the banner of the network configured for the location into the container; tells onReady or onError. */
    public void loadBanner(final TmeBannerConfig config) {
        SettingsProvider.getInstance().fetch(this, mAdSettings, new TmeResultCallback<AdSettings.SettingsResponse>() {
            @Override
            public void onResult(AdSettings.SettingsResponse result) {
                // Banners look only at facebook and admob networks of the placement. With neither,
                // or on a failed fetch, the caller gets onError.
                AdSettings.NetworkEntry entry = findNetwork(result, config.getLocation(), "facebook", "admob");
                if (entry == null || isDestroyed()) {
                    config.getCallback().onError();
                    return;
                }
                BannerConfig bannerConfig = new BannerConfig(new BannerConfig.Listener() {
                    @Override
                    public void onLoaded(BannerAdapter adapter) {
                        config.getCallback().onReady();
                    }

                    @Override
                    public void onFailed(int placement, AdvertisingError error) {
                        config.getCallback().onError();
                    }
                });
                String unitId = AdIdentifiers.getIdentifier(entry.key);
                // The placement number is the entry's index in the full network list of the ad
                // config; for example, the third entry gives 2.
                int placement = result.adConfig.networks.indexOf(entry);
                // Any entry that is not facebook must be admob, because findNetwork allowed only
                // those two kinds.
                BannerAdapter banner = entry.network.equals("facebook")
                        ? new FacebookBannerAd(config.getContainer(), TmeAppCompatActivity.this, unitId, placement, bannerConfig)
                        : new AdMobBannerAd(config.getContainer(), TmeAppCompatActivity.this, unitId, placement, bannerConfig);
                banner.load();
            }
        });
    }

    /** Shows the placement's ready interstitial, or tells onError and onClosed at once. */
    public void showInterstitial(String location, final TmeInterstitialCallback callback) {
        // Uses getResponse, which has no callback, so the choice between showing and failing is
        // made right now.
        AdSettings.SettingsResponse settings = SettingsProvider.getInstance().getResponse(this, mAdSettings);
        // A show needs both the manager and a placement with this exact name in the ad config.
        if (mInterstitials != null && findPlacement(settings, location) != null) {
            mInterstitials.show(location, callback);
            return;
        }
        // Posted, so onError and then onClosed reach the caller after this method has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
                callback.onClosed();
            }
        });
    }

    /** Hands the Facebook natives manager of the placement's unit id (kept per placement), or null without one. */
    public void getFacebookNativeManager(final String placement, final TmeResultCallback<NativeAdsManager> callback) {
        SettingsProvider.getInstance().fetch(this, mAdSettings, new TmeResultCallback<AdSettings.SettingsResponse>() {
            @Override
            public void onResult(AdSettings.SettingsResponse result) {
                AdSettings.NetworkEntry entry = findNetwork(result, placement, "facebook");
                // "null" stands both for a placement with no facebook network and for a key that
                // AdIdentifiers does not know. Both give the caller null.
                String unitId = entry == null ? "null" : AdIdentifiers.getIdentifier(entry.key);
                if (unitId.equals("null")) {
                    callback.onResult(null);
                    return;
                }
                // The map is keyed by placement and not by unit id. A manager made earlier is
                // reused even if the settings have since pointed the placement at another key.
                NativeAdsManager manager = mNativeManagers.get(placement);
                if (manager == null) {
                    manager = new NativeAdsManager(TmeAppCompatActivity.this, unitId, NATIVE_ADS_COUNT);
                    mNativeManagers.put(placement, manager);
                }
                callback.onResult(manager);
            }
        });
    }

    private static AdSettings.PlacementEntry findPlacement(AdSettings.SettingsResponse settings, String name) {
        // A missing response, ad config or placement list gives null, the same as a name that is
        // not found.
        if (settings == null || settings.adConfig == null || settings.adConfig.placements == null) return null;
        for (AdSettings.PlacementEntry entry : settings.adConfig.placements) {
            // Case-sensitive match; if names repeat, the first entry wins.
            if (entry.name != null && entry.name.equals(name)) return entry;
        }
        return null;
    }

    /** The placement's network of the given kinds that comes first by priority. */
    private static AdSettings.NetworkEntry findNetwork(AdSettings.SettingsResponse settings, String placement, String... kinds) {
        AdSettings.PlacementEntry entry = findPlacement(settings, placement);
        // Placement entries list network kinds by name. These are matched against each
        // NetworkEntry's network field below.
        if (entry == null || entry.networks == null || settings.adConfig.networks == null) return null;
        List<String> allowed = Arrays.asList(kinds);
        AdSettings.NetworkEntry best = null;
        for (AdSettings.NetworkEntry network : settings.adConfig.networks) {
            // The lower priority number wins. Because the comparison is strict, a tie keeps the
            // earlier entry. Example: facebook at priority 2 and admob at 1, both listed for the
            // placement and both allowed, gives admob.
            if (entry.networks.contains(network.network) && allowed.contains(network.network)
                    && (best == null || network.priority < best.priority)) {
                best = network;
            }
        }
        return best;
    }
}
