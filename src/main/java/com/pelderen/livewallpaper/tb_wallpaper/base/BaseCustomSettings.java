/*
 * Adds to the custom settings the promoted themes list, which Gson reads from the JSON key
 * "promoted_themes".
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import com.dramerio.tmelib.TmeCustomSettings;
import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;

import java.util.List;

public class BaseCustomSettings extends TmeCustomSettings {
    @SerializedName("promoted_themes")
    public List<PromotedThemesResponse> promotedThemes;
}
