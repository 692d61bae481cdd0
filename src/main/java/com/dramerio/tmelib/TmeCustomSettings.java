package com.dramerio.tmelib;

/**
 * Base of the app's custom settings class: the "custom" part of the settings document is read into it.
 */
public class TmeCustomSettings {
}
