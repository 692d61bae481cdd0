/*
 * Holds four parallel sets of state, for icons, backgrounds, keys and fonts, in one lazily created
 * shared instance. Each set has a resource list, a custom flag and a zip url. The load methods
 * load nothing themselves. Each posts a ResourceSelectedEvent, tagged with one of the four type
 * strings, to the default EventBus, so any subscriber to that event does the work. Only
 * getInstance is synchronized, and the fields have no locking.
 */
package com.pelderen.livewallpaper.tb_wallpaper.model;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A singleton holding the theme's resources and their zip urls.
 */
public class Theme {

    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static Theme INSTANCE = null;


    /**
     * Each load method tags its event with one of these strings, and getResType on that event
     * returns it.
     */
    public static final String ICONS = "icons";
    public static final String BACKGROUNDS = "backgrounds";
    public static final String KEYS = "keys";
    public static final String FONTS = "fonts";

    /**
     * The lists start empty rather than null, so getters return an empty list before any setter
     * runs. Getters hand out the stored list itself, so changes made through it change this theme.
     */
    private List<TmeResource> iconResources = new ArrayList<>();
    private List<TmeResource> backgroundResources = new ArrayList<>();
    private List<TmeResource> keyResources = new ArrayList<>();
    private List<TmeResource> fontResources = new ArrayList<>();

    /**
     * Each flag is false until its setter is called.
     */
    private boolean hasCustomIcons;
    private boolean hasCustomBackgrounds;
    private boolean hasCustomKeys;
    private boolean hasCustomFonts;

    /**
     * Each url is null until its setter is called.
     */
    private String iconZipUrl;
    private String backgroundZipUrl;
    private String keyZipUrl;
    private String fontZipUrl;

    /**
     * A private constructor leaves getInstance as the only way for other classes to obtain a
     * Theme.
     */
    private Theme() {

    };

    /**
     * Gives the singleton Theme reference.
     *
     * @return Theme singleton
     */
    public static synchronized Theme getInstance() {

        // Because the method is synchronized, the null check and the creation happen as one step,
        // so concurrent first calls all receive the same instance.
        if (INSTANCE == null) {
            INSTANCE = new Theme();
        }

        return INSTANCE;
    }

    /**
     * loadDefault is passed unchanged into the event, and no field of this theme is touched.
     */
    public void loadIcons(boolean loadDefault) {
        EventBus.getDefault().post(new ResourceSelectedEvent(ICONS, loadDefault));
    }

    public void loadBackgrounds(boolean loadDefault) {
        EventBus.getDefault().post(new ResourceSelectedEvent(BACKGROUNDS, loadDefault));
    }

    public void loadKeys(boolean loadDefault) {
        EventBus.getDefault().post(new ResourceSelectedEvent(KEYS, loadDefault));
    }

    public void loadFonts(boolean loadDefault) {
        EventBus.getDefault().post(new ResourceSelectedEvent(FONTS, loadDefault));
    }

    public List<TmeResource> getIconResources() {
        return iconResources;
    }

    /**
     * Stores the given reference as is, so a null argument makes getIconResources return null
     * afterwards.
     */
    public void setIconResources(List<TmeResource> iconResources) {
        this.iconResources = iconResources;
    }

    public List<TmeResource> getBackgroundResources() {
        return backgroundResources;
    }

    public void setBackgroundResources(List<TmeResource> backgroundResources) {
        this.backgroundResources = backgroundResources;
    }

    public List<TmeResource> getKeyResources() {
        return keyResources;
    }

    public void setKeyResources(List<TmeResource> keyResources) {
        this.keyResources = keyResources;
    }

    public List<TmeResource> getFontResources() {
        return fontResources;
    }

    public void setFontResources(List<TmeResource> fontResources) {
        this.fontResources = fontResources;
    }

    public boolean hasCustomIcons() {
        return hasCustomIcons;
    }

    public void setHasCustomIcons(boolean hasCustomIcons) {
        this.hasCustomIcons = hasCustomIcons;
    }

    public boolean hasCustomBackgrounds() {
        return hasCustomBackgrounds;
    }

    public void setHasCustomBackgrounds(boolean hasCustomBackgrounds) {
        this.hasCustomBackgrounds = hasCustomBackgrounds;
    }

    public boolean hasCustomKeys() {
        return hasCustomKeys;
    }

    public void setHasCustomKeys(boolean hasCustomKeys) {
        this.hasCustomKeys = hasCustomKeys;
    }

    public boolean hasCustomFonts() {
        return hasCustomFonts;
    }

    public void setHasCustomFonts(boolean hasCustomFonts) {
        this.hasCustomFonts = hasCustomFonts;
    }

    public String getIconZipUrl() {
        return iconZipUrl;
    }

    public void setIconZipUrl(String iconZipUrl) {
        this.iconZipUrl = iconZipUrl;
    }

    public String getBackgroundZipUrl() {
        return backgroundZipUrl;
    }

    public void setBackgroundZipUrl(String backgroundZipUrl) {
        this.backgroundZipUrl = backgroundZipUrl;
    }

    public String getKeyZipUrl() {
        return keyZipUrl;
    }

    public void setKeyZipUrl(String keyZipUrl) {
        this.keyZipUrl = keyZipUrl;
    }

    public String getFontZipUrl() {
        return fontZipUrl;
    }

    public void setFontZipUrl(String fontZipUrl) {
        this.fontZipUrl = fontZipUrl;
    }
}
