/*
 * Immutable event carrying a single Group tag, set once in the constructor and never changed.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events.cache;

public class CachedEvent {

    public enum Group {
        PAGE_START_UP,
        PAGE_SEE_MORE,
        PAGE_GALLERY,
        LOAD_ALL
    }

    public final Group group;

    public CachedEvent(Group g) {
        group = g;
    }
}
