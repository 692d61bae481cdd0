/*
 * Carries a resource type string and a load-default flag, with no setters, so both keep the values
 * given to the constructor.
 */
package com.pelderen.livewallpaper.tb_wallpaper.model;

public class ResourceSelectedEvent {

    private String resType;
    private boolean loadDefault;

    public ResourceSelectedEvent(String resType, boolean loadDefault) {
        this.resType = resType;
        this.loadDefault = loadDefault;
    }

    public String getResType() {
        return this.resType;
    }

    public boolean shouldLoadDefault() {
        return this.loadDefault;
    }
}
