/*
 * Receives the per-ad load, show, failure and close events, each tagged with the ad's name.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

public interface InterstitialStateListener {
    void onLoaded(String source);
    void onShow(String source, String placement);
    void onFailedToLoad(String source, String state);
    void onClosed(String source, String placement);
}
