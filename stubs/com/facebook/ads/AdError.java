// Stand-in for Facebook Audience Network's AdError.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the real SDK, which asks the ad network, fill here depends on the placement id alone.
 */
public class AdError {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    /** The stand-in's load rule: a placement id loads, an empty or "null" one gets no fill. */
    static AdError forPlacement(String placementId) {
        boolean missing = placementId == null || placementId.isEmpty() || placementId.equals("null");
        return missing ? new AdError(1001, "No fill for placement " + placementId) : null;
    }
}
