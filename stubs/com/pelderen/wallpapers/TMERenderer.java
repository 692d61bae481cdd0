// Stand-in for com.pelderen.wallpapers.TMERenderer, the renderer of the native wallpaper engine (not available):
// it clears each frame, calls its listener's hooks in drawing order and forwards touches to its engine.
package com.pelderen.wallpapers;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TMERenderer implements GLSurfaceView.Renderer {
    /** Hooks called on the GL thread around the engine's drawing. */
    public interface Listener {
        void onSurfaceCreated(GL10 gl);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void update(GL10 gl, float dt);

        void onAfterBkgDraw(GL10 gl);

        void onBeforeWaterDraw(GL10 gl);

        void onAfterWaterDraw(GL10 gl);

        void onAfterDraw(GL10 gl);
    }

    private final int mEngineId;
    private Listener mListener;
    private long mLastFrameMillis;

    public TMERenderer(Context context, int engineId) {
        mEngineId = engineId;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public int getEngineId() {
        return mEngineId;
    }

    public void onTouchEvent(MotionEvent event) {
        Native.touch(mEngineId, event.getActionMasked(), event.getX(), event.getY());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mLastFrameMillis = SystemClock.uptimeMillis();
        if (mListener != null) mListener.onSurfaceCreated(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        if (mListener != null) mListener.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.uptimeMillis();
        float dt = mLastFrameMillis == 0 ? 0f : (now - mLastFrameMillis) / 1000f;
        mLastFrameMillis = now;

        if (mListener != null) mListener.update(gl, dt);
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        if (mListener != null) {
            mListener.onAfterBkgDraw(gl);
            mListener.onBeforeWaterDraw(gl);
            mListener.onAfterWaterDraw(gl);
            mListener.onAfterDraw(gl);
        }
    }
}
