package com.dramerio.tmelib.internal.advertising;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the network keys of the ad configuration to the app's ad unit ids.
 */
public class AdIdentifiers {

    private static final Map<String, String> IDENTIFIERS = new HashMap<>();

    static {
        IDENTIFIERS.put("fb-1", "14073_8046001");
        IDENTIFIERS.put("fb-2", "14073_8046002");
        IDENTIFIERS.put("admob-1", "ca-app-pub-14073/8046001");
        IDENTIFIERS.put("supersonic-1", "4c1f2d35/8046");
    }

    /** @return the unit id for the key, or "null" when the key is unknown */
    public static String getIdentifier(String key) {
        String identifier = IDENTIFIERS.get(key);
        return identifier == null ? "null" : identifier;
    }
}
