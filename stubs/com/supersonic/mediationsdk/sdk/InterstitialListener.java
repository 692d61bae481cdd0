// Stand-in for the Supersonic network SDK's interstitial listener.
package com.supersonic.mediationsdk.sdk;

public interface InterstitialListener {
    void onInterstitialReady();

    void onInterstitialLoadFailed(SupersonicError error);

    void onInterstitialOpen();

    void onInterstitialClose();

    void onInterstitialClick();
}
