/*
 * Holds the interstitial ads of all networks, keeps them sorted by a per-network score, picks
 * which loaded ad to show for a placement and turns per-ad events into once-only aggregate notices
 * for the InterstitialAdHandler. Ads are created by the load* methods, which share one
 * EventDispatcher as their state listener, so every load, show, failure and close from an ad goes
 * through it. The config read at construction supplies one AdTracker per network entry, starting
 * at its priority; each show adds the entry's increment and re-sorts. Failures reach the caller's
 * callback as onError then onClosed on the main thread.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.admob.AdMobInterstitialAd;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookCpmInterstitialAd;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookInterstitialAd;
import com.dramerio.tmelib.internal.advertising.supersonic.SupersonicAd;
import com.dramerio.tmelib.internal.settings.AdSettings;
import com.dramerio.tmelib.internal.settings.SettingsProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class InterstitialManager {
    /**
     * Shared by every ad this manager creates, so its once-only flags cover the whole set of ads.
     */
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final TmeAppCompatActivity activity;
    private final InterstitialAdHandler listener;
    private AdSettings.SettingsResponse config;
    private ArrayList<BaseInterstitial> ads;
    private final List<AdTracker> trackers = new ArrayList<>();
    private final AdvertisingManager advertising;
    /**
     * Placements already shown; consulted only when oncePerSession is true.
     */
    private ArrayList<String> shownPlacements;
    private TmeAdvertisingEventsListener eventsListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialManager(final InterstitialAdHandler handler, TmeAppCompatActivity activity,
                               AdSettings adSettings, TmeAdvertisingEventsListener eventsListener) {
        this.activity = activity;
        this.listener = handler;
        this.ads = new ArrayList<>();
        this.advertising = AdvertisingManager.getInstance();
        this.shownPlacements = new ArrayList<>();
        this.eventsListener = eventsListener;
        applyConfig(SettingsProvider.getInstance().getResponse(activity, adSettings));
    }

    // When true, each placement is shown at most once
    private boolean oncePerSession = false;

    /**
     * Every ad joins the list and the list is re-sorted, but an ad whose unit id matches one
     * already held is not loaded here; an ad with a null unit id always loads.
     */
    private void addAd(BaseInterstitial interstitial) {
        // Only the first ad with a given unit id starts loading
        boolean isNew = true;
        if (interstitial.getUnitId() != null) {
            for (BaseInterstitial i : ads) {
                if (interstitial.getUnitId().equals(i.getUnitId())) {
                    isNew = false;
                    break;
                }
            }
        }
        ads.add(interstitial);
        sortAds();
        if (isNew) interstitial.load();
    }

    public void loadFacebook(String placementId) {
        // Rejects both a null id and the literal text "null".
        if (placementId == null || placementId.equals("null")) return;
        if (!advertising.isEnabled()) return;
        addAd(FacebookInterstitialAd.create("facebook", dispatcher, activity, placementId, eventsListener));
    }

    public void loadFacebookCpm(String placementId) {
        if (placementId == null || placementId.equals("null")) return;
        if (!advertising.isEnabled()) return;
        addAd(FacebookInterstitialAd.createCpm("facebook", dispatcher, activity, placementId, eventsListener));
    }

    public void loadFacebookDefault(String placementId) {
        // Preload and auto-show on, with a one-second auto-show time.
        loadFacebookAd(placementId, true, true, 1);
    }

    public void loadFacebookAd(String placementId, boolean preload, boolean autoShow, int autoShowTimeInSeconds) {
        if (placementId == null || placementId.equals("null")) return;
        if (!advertising.isEnabled()) return;
        addAd(new FacebookCpmInterstitialAd("facebook", dispatcher, activity, placementId, eventsListener, preload, autoShow, autoShowTimeInSeconds));
    }

    public void loadAdmob(String placementId) {
        if (placementId == null || placementId.equals("null")) return;
        addAd(AdMobInterstitialAd.createCpm("admob", dispatcher, activity, placementId, eventsListener));
    }

    public void loadAdmobCpm(String placementId) {
        if (placementId == null || placementId.equals("null")) return;
        if (!advertising.isEnabled()) return;
        addAd(AdMobInterstitialAd.create("admob", dispatcher, activity, placementId, eventsListener));
    }

    public void loadSupersonic(String placementId, String deviceId) {
        if (placementId == null || placementId.equals("null")) return;
        // The app key is the text before the first slash, or the whole id when it has none: "k/p"
        // gives "k".
        String appKey = placementId.split("/")[0];
        addAd(new SupersonicAd(null, dispatcher, activity, appKey, deviceId, eventsListener));
    }

    public void show(String placement, TmeInterstitialCallback interstitialCallback) {
        if (!advertising.isEnabled()) {
            notifyError(interstitialCallback);
            return;
        }

        // Null when no ad is loaded or none is allowed for the placement, which is reported to the
        // callback as an error.
        BaseInterstitial itemToShow = findReadyAd(placement);
        if (itemToShow != null) {
            showInternal(itemToShow, placement, interstitialCallback);
        } else {
            notifyError(interstitialCallback);
        }
    }

    /**
     * Looks up the placement's entry by name; its network list, if any, limits which ad names
     * qualify, and an unknown placement or an entry without a list lets any loaded ad qualify. The
     * first loaded, allowed ad in sorted order wins, so the lowest-scored network is tried first.
     */
    private BaseInterstitial findReadyAd(String placement) {
        List<String> allowedNetworks = null;
        AdSettings.PlacementEntry placementEntry = null;
        for (AdSettings.PlacementEntry entry : config.adConfig.placements) {
            if (entry != null &&
                    entry.name != null &&
                    entry.name.equals(placement)) {
                placementEntry = entry;
                break;
            }
        }
        if (placementEntry != null) allowedNetworks = placementEntry.networks;
        for (BaseInterstitial i : ads) {
            if (!i.isLoaded()) continue;
            if (allowedNetworks != null && !allowedNetworks.contains(i.getName())) continue;
            return i;
        }
        return null;
    }

    /**
     * Prefers ads with the given name: the first loaded one is shown, and idle ones with that name
     * are started loading on the way. When none is loaded it falls back to show, which picks any
     * loaded ad allowed for the placement.
     */
    public void showPlacement(String name, String placement, TmeInterstitialCallback interstitialCallback) {
        for (BaseInterstitial ad : ads) {
            if (ad.getName().equals(name)) {
                if (ad.isLoaded()) {
                    showInternal(ad, placement, interstitialCallback);
                    return;
                } else if (ad.isIdle()) {
                    ad.load();
                } else {
                    Log.d("TMEInt showInt(%s) is " + ad.getStateName(), ad.getName());
                }
            }
        }
        Log.d("TMEInt showInt(%s) pref", name);
        show(placement, interstitialCallback);
    }

    private void showInternal(BaseInterstitial i, String placement, TmeInterstitialCallback interstitialCallback) {
        if (!advertising.isEnabled()) {
            notifyError(interstitialCallback);
            return;
        }
        // With the flag set, a placement shown before gets onError and onClosed instead; a new
        // placement is recorded before the show.
        if (oncePerSession) {
            if (shownPlacements.contains(placement)) {
                notifyError(interstitialCallback);
                return;
            } else {
                shownPlacements.add(placement);
            }
        }
        Log.d("TMEInt", "showThisInt " + i.getName());
        i.show(placement, interstitialCallback);
        recordImpression(i.getName());
    }

    /**
     * Adds the network's increment to its score and re-sorts; since lower scores sort first, a
     * positive increment moves the shown network behind others. Ads with no matching tracker are
     * only logged.
     */
    private void recordImpression(String network) {
        AdTracker tracker = findTracker(network);
        if (tracker != null) {
            tracker.score += tracker.entry.increment;
            sortAds();
        } else {
            Log.d("TMEInt ERROR ", network);
        }
    }

    private static class AdTracker {
        public final AdSettings.NetworkEntry entry;
        public int score;

        public AdTracker(AdSettings.NetworkEntry entry) {
            this.entry = entry;
            // Starts at the network's configured priority and changes only by the increment on
            // each impression.
            this.score = entry.priority;
        }
    }

    private void sortAds() {
        java.util.Collections.sort(ads, priorityComparator);
    }

    private AdTracker findTracker(String network) {
        if (config == null || trackers == null) return null;
        for (AdTracker tracker : trackers) {
            // Matches the ad's name against the entry's network string; with duplicate networks
            // only the first entry's tracker is used.
            if (tracker.entry.network.equals(network)) return tracker;
        }
        return null;
    }

    public void onResume() {
        Log.d("TMEAdv", "onResume");
        for (BaseInterstitial ad : ads) {
            ad.onResume();
        }
    }

    public void onPause() {
        Log.d("TMEAdvertisting", "onPause");
        for (BaseInterstitial ad : ads) {
            ad.onPause();

        }
    }

    public void onDestroy() {
        Log.d("TMEAdv", "onDestroy");
        for (BaseInterstitial ad : ads) {
            ad.onDestroy();
        }
        // After this the list is empty, so lookups find no ads and hasLoadedAd returns false.
        ads.clear();
    }

    /**
     * Has a side effect: each idle ad met before the first loaded one is started loading. Example:
     * [idle A, loaded B] loads A and returns true; [loaded A, idle B] returns true without
     * touching B.
     */
    public boolean hasLoadedAd() {
        for (BaseInterstitial i : ads) {
            if (i.isLoaded()) return true;
            if (i.isIdle()) i.load();
        }
        return false;
    }

    public boolean isIdle() {
        for (BaseInterstitial i : ads) {
            if (!i.isIdle()) return false;
        }
        return true;
    }

    public boolean hasAd(String name) {
        for (BaseInterstitial ad : ads) {
            if (ad.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoaded(String name) {
        for (BaseInterstitial ad : ads) {
            if (ad.getName().equals(name) && ad.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoading(String name) {
        for (BaseInterstitial ad : ads) {
            if (ad.getName().equals(name) && ad.isLoading()) return true;
        }
        return false;
    }

    public boolean noAdLoading() {
        for (BaseInterstitial i : ads) {
            if (i.isLoading()) return false;
        }
        return true;
    }

    public int getAdCount() {
        return ads.size();
    }

    public BaseInterstitial getAd(int idx) {
        return ads.get(idx);
    }

    /**
     * The open placement is looked up first and the trackers are rebuilt from scratch; a config
     * without a network list leaves no trackers, so every ad sorts as equal and impressions are
     * only logged.
     */
    private void applyConfig(AdSettings.SettingsResponse config) {
        this.config = config;
        dispatcher.loadOpenPlacement();
        this.trackers.clear();
        if (this.config == null || this.config.adConfig == null || this.config.adConfig.networks == null)
            return;
        for (AdSettings.NetworkEntry entry : config.adConfig.networks) {
            trackers.add(new AdTracker(entry));
        }
    }

    private void notifyError(final TmeInterstitialCallback interstitialCallback) {
        if (interstitialCallback != null) {
            // Posted, so the callback runs on the main thread after show has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialCallback.onError();
                    interstitialCallback.onClosed();
                }
            });
        }
    }

    /**
     * Orders by ascending score; ads with no tracker go last and two ads of one network compare
     * equal. Example: scores 1 and 3 give -2, so the score-1 ad comes first. Collections.sort is
     * stable, so equal ads keep the order they were added in.
     */
    private final Comparator<BaseInterstitial> priorityComparator = new Comparator<BaseInterstitial>() {
        @Override
        public int compare(BaseInterstitial o1, BaseInterstitial o2) {
            AdTracker t1 = findTracker(o1.getName());
            AdTracker t2 = findTracker(o2.getName());
            if (t1 == t2) return 0;
            if (t1 == null) return 1;
            if (t2 == null) return -1;
            return t1.score - t2.score;
        }
    };

    /**
     * Each flag is only ever set to true, so onAllLoaded, onAllClosed and onIdle each fire at most
     * once for this manager.
     */
    private class EventDispatcher implements InterstitialStateListener {
        private boolean loadedNotified = false;
        private boolean closedNotified = false;
        private boolean idleNotified = false;
        private AdSettings.PlacementEntry openPlacement;

        private void loadOpenPlacement() {
            if (config == null || config.adConfig == null) return;
            for (AdSettings.PlacementEntry p : config.adConfig.placements) {
                if (p.name.equals("open")) {
                    openPlacement = p;
                    break;
                }
            }
        }

        @Override
        public void onLoaded(String name) {
            // A success can satisfy both the loaded and closed conditions, so both are checked; a
            // failure also checks whether all ads are now idle.
            listener.onLoaded(name);
            notifyLoaded();
            notifyClosed();
        }

        @Override
        public void onShow(String name, String placement) {
            listener.onShow(name, placement);
        }

        @Override
        public void onFailedToLoad(String name, String state) {
            listener.onFailedToLoad(name, state);
            notifyLoaded();
            notifyClosed();
            notifyIdle();
        }

        @Override
        public void onClosed(String name, String placement) {
            listener.onClosed(placement);
        }

        private void notifyLoaded() {
            if (loadedNotified) return;
            if (shouldNotifyLoaded()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onAllLoaded();
                    }
                });
                loadedNotified = true;
            }
        }

        private void notifyClosed() {
            if (closedNotified) return;
            // hasLoadedAd also starts loading idle ads, so this check can kick off new loads.
            if (noAdLoading() && hasLoadedAd()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onAllClosed();
                    }
                });
                closedNotified = true;
            }
        }

        private void notifyIdle() {
            if (idleNotified) return;
            if (isIdle()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onIdle();
                    }
                });
                idleNotified = true;
            }
        }

        // The ad network of the "open" placement decides first, then the ads in priority order
        private boolean shouldNotifyLoaded() {
            // Example: ads [loading A, loaded B] give false, since A is met first; [loaded A,
            // loading B] give true. If the open placement's ad exists, its state decides first:
            // loading gives false, loaded gives true, anything else falls through to the scan.
            // With no ad loaded or loading, but not all idle, it returns true.
            if (isIdle()) {
                return false;
            } else if (openPlacement != null && openPlacement.adName != null && hasAd(openPlacement.adName)) {
                if (isLoading(openPlacement.adName)) {
                    return false;
                } else if (isLoaded(openPlacement.adName)) {
                    return true;
                }
            }
            for (int i = 0; i < getAdCount(); i++) {
                BaseInterstitial ad = getAd(i);
                if (ad.isLoaded()) {
                    return true;
                }
                if (ad.isLoading()) {
                    return false;
                }
            }

            return true;
        }
    }
}
