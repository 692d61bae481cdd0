/*
 * Carries a selected item's name, URL, preview, resources and extra data, and passes the Group to
 * the CachedEvent base.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events;

import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.io.Serializable;
import java.util.List;

public class ItemSelectedEvent extends CachedEvent {
    public final String name;
    public final String preview;
    public final String url;
    public final List<TmeResource> resources;
    public final boolean autoApply;
    public final Serializable data;

    /**
     * The same as the full constructor, but autoApply is fixed to true.
     */
    public ItemSelectedEvent(String name, String url, String preview, List<TmeResource> resources, Serializable data, Group g) {
        super(g);
        this.name = name;
        this.url = url;
        this.preview = preview;
        this.resources = resources;
        this.data = data;
        this.autoApply = true;
    }
    /**
     * Lets the caller choose autoApply. The resources list and data are stored by reference, as
     * given.
     */
    public ItemSelectedEvent(String name, String url, String preview, List<TmeResource> resources, Serializable data, boolean autoApply, Group g) {
        super(g);
        this.name = name;
        this.url = url;
        this.preview = preview;
        this.resources = resources;
        this.data = data;
        this.autoApply = autoApply;
    }
}
