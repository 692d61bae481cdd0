/*
 * Gson-mapped description of a promoted theme, also marked Serializable. The annotations tie JSON
 * keys to fields, and two names differ: "icon" fills theme_icon and "googleplay_url" fills
 * install_url.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PromotedThemesResponse implements Serializable{
    @SerializedName("background")
    public String background;

    @SerializedName("preview_image")
    public String preview_image;

    @SerializedName("icon")
    public String theme_icon;

    /**
     * Null when the key is absent, and the swipe deck then reports no cards.
     */
    @SerializedName("screenshots")
    public ArrayList<String> screenshots;

    @SerializedName("theme_name")
    public String theme_name;

    @SerializedName("package_name")
    public String package_name;

    @SerializedName("googleplay_url")
    public String install_url;

}
