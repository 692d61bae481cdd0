package com.pelderen.livewallpaper.tb_wallpaper.model;

/**
 * Posted once the theme resources have been written to the theme folder; the message is empty, or says what failed.
 */
public class ResourceCompletedEvent {

    private String message;

    /**
     * The message is kept exactly as given. An empty string means the resources were written.
     */
    public ResourceCompletedEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
