// Stand-in for Facebook Audience Network's Ad: what every loadable ad is.
package com.facebook.ads;

public interface Ad {
}
