/*
 * Provides clamp helpers for four numeric types and linear interpolation for int and float, used
 * to scale key font sizes between their minimum and maximum dimensions.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

public class MathUtils {
    public static long clamp (long target, long min, long max) {
        // Applies the max cap first and then the min floor, so when min exceeds max the result is
        // min; clamp(5, 10, 3) gives 10.
        return Math.max(min, Math.min(target, max));
    }

    public static float clamp (float target, float min, float max) {
        return Math.max(min, Math.min(target, max));
    }

    public static int clamp (int target, int min, int max) {
        return Math.max(min, Math.min(target, max));
    }

    public static double clamp (double target, double min, double max) {
        return Math.max(min, Math.min(target, max));
    }

    public static int lerp(int fromValue, int toValue, float progress) {
        // A NaN progress passes this check, and the int variant then returns 0; lerp(10, 20,
        // 0.25f) gives 12.5, truncated to 12.
        if(progress < 0 || progress > 1) {
            throw new IllegalArgumentException();
        }
        return (int)((float)fromValue + (float)(toValue - fromValue) * progress);
    }

    public static float lerp(float fromValue, float toValue, float progress) {
        if(progress < 0 || progress > 1) {
            throw new IllegalArgumentException();
        }
        return fromValue + (toValue - fromValue) * progress;
    }
}
