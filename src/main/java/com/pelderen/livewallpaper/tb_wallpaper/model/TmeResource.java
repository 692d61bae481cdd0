package com.pelderen.livewallpaper.tb_wallpaper.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One resource of a theme part (background, keys, fonts, icons): its id, its type ("file", "color"...) and value.
 */
public class TmeResource implements Serializable {

    /**
     * Keep this fixed so copies serialized earlier can still be read back. Changing it makes them
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gson reads these JSON keys, so the fields can be renamed but the key strings cannot.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("value")
    public String value;

    public TmeResource(String id, String type, String value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
