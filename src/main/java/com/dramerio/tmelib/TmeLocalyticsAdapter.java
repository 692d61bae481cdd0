/*
 * Forwards each interstitial event to Localytics as a tagged event that carries the placement, the
 * network and the duration in whole seconds. All three callbacks go through tag and differ only in
 * the event name.
 */
package com.dramerio.tmelib;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes the interstitial events to Localytics.
 */
public class TmeLocalyticsAdapter implements TmeAdvertisingEventsListener {

    @Override
    public void onInterstitialClicked(TmeAppCompatActivity activity, String placement, String network, long durationMillis) {
        tag("Interstitial Clicked", placement, network, durationMillis);
    }

    @Override
    public void onInterstitialDismissed(TmeAppCompatActivity activity, String placement, String network, long durationMillis) {
        tag("Interstitial Dismissed", placement, network, durationMillis);
    }

    @Override
    public void onInterstitialReturnedAfterClick(TmeAppCompatActivity activity, String placement, String network, long replyMillis) {
        tag("Interstitial Returned After Click", placement, network, replyMillis);
    }

    private void tag(String event, String placement, String network, long millis) {
        Map<String, String> attributes = new HashMap<>();
        // String.valueOf turns a null placement or network into the text "null" rather than
        // leaving the attribute value empty.
        attributes.put("placement", String.valueOf(placement));
        attributes.put("network", String.valueOf(network));
        // Integer division drops the fraction: 2999 ms is reported as "2" and 999 ms as "0".
        attributes.put("seconds", String.valueOf(millis / 1000));
        Localytics.tagEvent(event, attributes);
    }
}
