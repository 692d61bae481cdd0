/*
 * Two abstract hooks every banner user must supply: one for a ready banner, one for an error.
 */
package com.dramerio.tmelib;

public abstract class TmeBannerCallback {
    public abstract void onReady();

    public abstract void onError();
}
