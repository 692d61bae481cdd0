/*
 * Keeps a network's numeric load error code and its message. toString joins them with a space, so
 * code 3 with message m prints as "3 m".
 */
package com.dramerio.tmelib.internal.advertising;

/**
 * An ad network's load error.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
