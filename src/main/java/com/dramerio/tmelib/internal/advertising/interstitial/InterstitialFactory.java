/*
 * Builds an InterstitialManager from the ad settings and registers one ad per configured network
 * entry, in the order the entries appear. It returns null when advertising is off or the settings
 * have no network list. Each entry's key is turned into a placement identifier, the network string
 * picks the loader, and a per-network enable flag gates it; entries with any other network string
 * are skipped. The supersonic ad is added asynchronously after an advertising id lookup, so it can
 * join the manager after this method has returned.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.internal.advertising.AdIdentifiers;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.settings.AdSettings;
import com.dramerio.tmelib.internal.settings.SettingsProvider;

public class InterstitialFactory {
    public static InterstitialManager create(final TmeAppCompatActivity activity,
                                             AdSettings adSettings, InterstitialAdHandler handler, TmeAdvertisingEventsListener listener) {
        // Checked first, so no settings are read when advertising is disabled.
        if (!AdvertisingManager.getInstance().isEnabled()) return null;
        AdSettings.SettingsResponse config = SettingsProvider.getInstance().getResponse(activity, adSettings);
        if (config == null || config.adConfig == null || config.adConfig.networks == null) return null;
        Log.d("DEVELOPER", "referrer is " + AdvertisingManager.getInstance().getReferrer());
        final InterstitialManager interstitialManager = new InterstitialManager(handler, activity,
                adSettings, listener);
        for (AdSettings.NetworkEntry e : config.adConfig.networks) {
            // The identifier may be null or the text "null"; the manager's loaders return without
            // adding an ad in both cases.
            String placement = AdIdentifiers.getIdentifier(e.key);
            Log.d("DEVELOPER", "identifier for " + e.network + " is " + placement);
            switch (e.network) {
                // The t-me entry uses the Facebook loader with preload, auto-show and a one-second
                // auto-show time, and is gated by the Facebook flag.
                case "t-me":
                    if (AdvertisingManager.getInstance().isFacebookEnabled()) {
                        interstitialManager.loadFacebookDefault(placement);
                    }
                    break;
                case "admob":
                    if (AdvertisingManager.getInstance().isAdmobEnabled()) {
                        interstitialManager.loadAdmobCpm(placement);
                    }
                    break;
                case "admob-cpm":
                    if (AdvertisingManager.getInstance().isAdmobEnabled()) {
                        interstitialManager.loadAdmob(placement);
                    }
                    break;
                case "facebook":
                    if (AdvertisingManager.getInstance().isFacebookEnabled()) {
                        interstitialManager.loadFacebook(placement);
                    }
                    break;
                case "facebook-cpm":
                    if (!AdvertisingManager.getInstance().isFacebookEnabled()) break;
                    interstitialManager.loadFacebookCpm(placement);
                    break;
                case "supersonic":
                    if (AdvertisingManager.getInstance().isSupersonicEnabled()) {
                        // The advertising id has to be fetched off the main thread
                        new AsyncTask<Void, Void, Void>() {
                            String adId = null;

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                                    adId = adInfo.getId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                interstitialManager.loadSupersonic(placement, adId);
                                interstitialManager.onResume();
                            }
                        }.execute();
                    }
                    break;
            }

        }
        // Returned with the synchronous ads already added and loading; a supersonic ad may still
        // be pending.
        return interstitialManager;
    }
}
