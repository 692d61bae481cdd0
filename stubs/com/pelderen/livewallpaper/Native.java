// Stand-in for com.pelderen.livewallpaper.Native, the JNI bridge to the native wallpaper engine (not available):
// it hands out engine ids and keeps each engine's toggles in memory.
package com.pelderen.livewallpaper;

import java.util.HashMap;
import java.util.Map;

public class Native {
    /** Toggles and last touch of one engine. */
    private static class Engine {
        boolean waterTouch;
        boolean autodrop;
        boolean hPotter;
        boolean waterOverrideDisabled;
        int touchAction = -1;
        float touchX;
        float touchY;
    }

    private static final Map<Integer, Engine> sEngines = new HashMap<>();
    private static int sNextId = 1;
    private static boolean sInitialized;

    /** The original loads the native library here. */
    public static synchronized void staticInit() {
        sInitialized = true;
    }

    public static synchronized int createEngine() {
        if (!sInitialized) {
            throw new IllegalStateException("Native.staticInit() was not called");
        }
        int id = sNextId++;
        sEngines.put(id, new Engine());
        return id;
    }

    public static synchronized void destroyEngine(int engineId) {
        sEngines.remove(engineId);
    }

    public static synchronized void touch(int engineId, int action, float x, float y) {
        Engine engine = sEngines.get(engineId);
        if (engine != null) {
            engine.touchAction = action;
            engine.touchX = x;
            engine.touchY = y;
        }
    }

    public static synchronized void setWaterTouch(int engineId, boolean touch) {
        Engine engine = sEngines.get(engineId);
        if (engine != null) engine.waterTouch = touch;
    }

    public static synchronized void setAutodropToggle(int engineId, boolean enabled) {
        Engine engine = sEngines.get(engineId);
        if (engine != null) engine.autodrop = enabled;
    }

    public static synchronized void enableHPotter(int engineId, boolean enabled) {
        Engine engine = sEngines.get(engineId);
        if (engine != null) engine.hPotter = enabled;
    }

    public static synchronized void disableWaterOverride(int engineId, boolean disabled) {
        Engine engine = sEngines.get(engineId);
        if (engine != null) engine.waterOverrideDisabled = disabled;
    }
}
