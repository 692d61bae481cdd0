/*
 * Holds two string lists read from the "performed" and "not-performed" JSON keys.
 */
package com.dramerio.tmelib.internal.hyperpush.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventStatus {
    @SerializedName("performed")
    public List<String> performed;

    @SerializedName("not-performed")
    public List<String> notPerformed;
}
