// Stand-in for Facebook Audience Network's AdSize (c = the 50dp high banner).
package com.facebook.ads;

public class AdSize {
    public static final AdSize c = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
