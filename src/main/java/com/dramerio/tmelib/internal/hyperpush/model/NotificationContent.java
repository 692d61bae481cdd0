/*
 * Carries a notification's type, texts, image URIs and sound and vibration flags, each mapped from
 * a hyphenated JSON key.
 */
package com.dramerio.tmelib.internal.hyperpush.model;

import com.google.gson.annotations.SerializedName;

public class NotificationContent {
    @SerializedName("type")
    public String type;

    @SerializedName("title-text")
    public String titleText;

    @SerializedName("body-text")
    public String bodyText;

    @SerializedName("big-picture-uri")
    public String bigPictureUri;

    /**
     * The JSON key is "big-large-icon-uri", unlike the field name.
     */
    @SerializedName("big-large-icon-uri")
    public String largeIconUri;

    @SerializedName("sound")
    public boolean sound;

    @SerializedName("vibration")
    public boolean vibration;
}
