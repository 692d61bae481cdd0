package com.dramerio.tmelib.internal.advertising.interstitial;

/**
 * Told by the InterstitialManager about its ads' states.
 */
public interface InterstitialAdHandler {
    /**
     * The implementation in TmeAppCompatActivity only logs each of these calls under the tag
     * TMEInt.
     */
    void onLoaded(String name);

    void onShow(String name, String placement);

    void onFailedToLoad(String name, String state);

    void onClosed(String placement);

    void onAllLoaded();

    void onAllClosed();

    void onIdle();
}
