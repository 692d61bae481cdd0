/*
 * Maps x onto the straight line through (startX, startY) and (endX, endY), extrapolating beyond
 * them.
 */
package com.dramerio.tmelib.internal.advertising.tme.stack.interpolation;

public class LinearInterpolator {

    private float startX;
    private float startY;
    private float slope;

    public LinearInterpolator(float startX, float endX, float startY, float endY) {
        this.startX = startX;
        this.startY = startY;

        // Needs endX different from startX; for example (0, 10) to (100, 20) gives slope 0.1, so x
        // = 50 yields 15.
        this.slope = (endY - startY) / (endX - startX);
    }

    public float interpolate(float x) {
        return startY + (x - startX) * slope;
    }

}
