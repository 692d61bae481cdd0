/*
 * Groups an item's conditions: an expiration string plus package and event lists.
 */
package com.dramerio.tmelib.internal.hyperpush.model;

import com.google.gson.annotations.SerializedName;

public class Rules {
    @SerializedName("expiration")
    public String expiration;

    @SerializedName("packages")
    public Packages packages;

    @SerializedName("events")
    public EventStatus events;
}
