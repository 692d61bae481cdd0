package com.dramerio.tmelib;

/**
 * Told about the interstitials' clicks, dismissals and returns after a click.
 */
public interface TmeAdvertisingEventsListener {
    void onInterstitialClicked(TmeAppCompatActivity activity, String placement, String network, long durationMillis);

    void onInterstitialDismissed(TmeAppCompatActivity activity, String placement, String network, long durationMillis);

    void onInterstitialReturnedAfterClick(TmeAppCompatActivity activity, String placement, String network, long replyMillis);
}
