/*
 * The top level of the JSON: an initial delay and the list of items.
 */
package com.dramerio.tmelib.internal.hyperpush.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Schedule {
    @SerializedName("initial-delay")
    public int initialDelay;

    @SerializedName("items")
    public List<Item> items;
}
