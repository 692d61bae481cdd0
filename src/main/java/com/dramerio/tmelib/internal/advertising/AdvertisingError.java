package com.dramerio.tmelib.internal.advertising;

/**
 * Reported to a banner's or native ad's listener when it could not be loaded.
 */
public class AdvertisingError {
}
