/*
 * Holds the user-events stream name as a shared constant.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events;

public class KinesisStreams {

    public static final String UserEvents = "tme-user-events";
}
