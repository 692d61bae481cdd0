package com.pelderen.livewallpaper.tb_wallpaper.model;

/**
 * Posted once the theme resources have been written to the theme folder.
 */
public class ResourceCompletedEvent {

    private String message;

    public ResourceCompletedEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
