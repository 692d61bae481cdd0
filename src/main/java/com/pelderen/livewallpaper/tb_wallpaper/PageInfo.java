/*
 * Plain mutable record that bundles a fragment class with an int destination, an interstitial
 * location string, a footer text id and an analytics event. It has no logic: the five-argument
 * constructor fills every field at once, and the getters and setters read or replace each one on
 * its own.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import com.pelderen.livewallpaper.analytics.Analytics;

public class PageInfo {
    private Class<?> fragmentClass;
    private int destination;
    private String interstitialLocation;
    private int footerTextId;
    private Analytics.Event analyticsEvent;

    /**
     * Leaves every field at its default, with null for the class, string and event and 0 for both
     * ints, so a caller must use the setters before any getter gives a useful value.
     */
    public PageInfo() {
    }

    public PageInfo(Class<?> aClass, int destination, String interstitialLocation, int footerTextId, Analytics.Event analyticsEvent) {
        fragmentClass = aClass;
        this.destination = destination;
        this.interstitialLocation = interstitialLocation;
        this.footerTextId = footerTextId;
        this.analyticsEvent = analyticsEvent;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public int getDestination() {
        return destination;
    }

    public String getInterstitialLocation() {
        return interstitialLocation;
    }

    public int getFooterTextId() {
        return footerTextId;
    }

    public Analytics.Event getAnalyticsEvent() {
        return analyticsEvent;
    }

    public void setFragmentClass(Class<?> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public void setDestination(int destination) {
        this.destination = destination;
    }

    public void setInterstitialLocation(String interstitialLocation) {
        this.interstitialLocation = interstitialLocation;
    }

    public void setFooterTextId(int footerTextId) {
        this.footerTextId = footerTextId;
    }

    public void setAnalyticsEvent(Analytics.Event analyticsEvent) {
        this.analyticsEvent = analyticsEvent;
    }
}
