/*
 * Describes one scheduled entry as read from JSON: its id, a delay, an Intent, the content to show
 * and its conditions.
 */
package com.dramerio.tmelib.internal.hyperpush.model;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;

public class Item {
    @SerializedName("id")
    public int identifier;

    @SerializedName("delay")
    public int delay;

    @SerializedName("intent")
    public Intent intent;

    @SerializedName("notification")
    public NotificationContent notification;

    @SerializedName("conditions")
    public Rules conditions;
}
