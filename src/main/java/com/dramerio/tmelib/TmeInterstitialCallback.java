/*
 * Interstitial hooks with empty defaults, so a subclass overrides only the events it needs.
 */
package com.dramerio.tmelib;

public abstract class TmeInterstitialCallback {
    public void onShow() {
    }

    public void onDismissed() {
    }

    public void onClosed() {
    }

    public void onError() {
    }
}
