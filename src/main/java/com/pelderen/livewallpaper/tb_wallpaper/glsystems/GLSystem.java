package com.pelderen.livewallpaper.tb_wallpaper.glsystems;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * A part drawn by GLPreviewBase on top of the wallpaper engine; it gets the preview's GL hooks and touches.
 * Systems override the hooks they need.
 */
public abstract class GLSystem {
    public void onTouch(MotionEvent event) {
    }

    public void onSurfaceCreated(GL10 gl) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /**
     * dt is the time since the previous update. Every hook is empty, so a system overrides only
     * the ones it uses.
     */
    public void update(GL10 gl, float dt) {
    }

    public void onAfterDraw(GL10 gl) {
    }

    public void onAfterBkgDraw(GL10 gl) {
    }

    public void onBeforeWaterDraw(GL10 gl) {
    }

    public void onAfterWaterDraw(GL10 gl) {
    }
}
