/*
 * Holds two string lists read from the "installed" and "not-installed" JSON keys.
 */
package com.dramerio.tmelib.internal.hyperpush.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Packages {
    @SerializedName("installed")
    public List<String> installed;

    @SerializedName("not-installed")
    public List<String> notInstalled;
}
