/*
 * An empty event type with no fields, so only its class tells it apart.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events;

public class NetConnectEvent {
}
