// Stand-in for Facebook Audience Network's InterstitialAdListener (d(ad) displayed, e(ad) dismissed).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void d(Ad ad);

    void e(Ad ad);
}
