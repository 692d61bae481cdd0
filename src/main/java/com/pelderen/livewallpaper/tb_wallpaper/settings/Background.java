/*
 * Gson-mapped background entry of the store settings: a display name, a preview, the zip to
 * download (JSON key "url") and the resources it contains.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.io.Serializable;
import java.util.List;

public class Background implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    public String name;
    @SerializedName("preview")
    public String preview;
    @SerializedName("url")
    public String zipUrl;
    @SerializedName("resources")
    public List<TmeResource> resources;

}
