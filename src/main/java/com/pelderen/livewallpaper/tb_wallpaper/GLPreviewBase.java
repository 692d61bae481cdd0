/*
 * A GLSurfaceView that hosts a renderer and passes the renderer's callbacks on to a list of
 * GLSystem objects. init builds the renderer through Utils and registers this view as its
 * listener, so the renderer's GL thread calls update, the draw hooks and the surface callbacks
 * here. Systems can be added or removed from any thread: they are queued in pending lists under
 * mLockSystems, and update applies those lists on the GL thread before updating systems. Touches
 * go to the systems first, then, if enabled, are copied and queued to the renderer; a timer can
 * also make synthetic touches.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSystem;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2GlobalVarPool;
import com.pelderen.wallpapers.TMERenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

public class GLPreviewBase extends GLSurfaceView implements TMERenderer.Listener {
    ///////////////////////////////////////////////////////////////////////////
    // Members
    protected TMERenderer mRenderer;
    /**
     * When false, onTouchEvent still gives events to the systems but not to the renderer, and
     * returns false so the event is not consumed.
     */
    protected boolean mTouchEnabled;
    /**
     * True while the repeating fake-touch task is scheduled; it stops setFakeTouch from scheduling
     * a second task.
     */
    protected boolean mFakeTouch;
    /**
     * Sent to native code on every update call, so a change takes effect on the next frame.
     */
    protected boolean mDisableWaterOverride;
    final protected Timer mTimer = new Timer();
    protected TimerTask mTaskFakeTouch = null;
    protected List<GLSystem> mSystems = new ArrayList<>();
    /**
     * Pending additions and removals, read and cleared only in update under mLockSystems, so
     * callers on other threads never touch mSystems itself.
     */
    protected List<GLSystem> mAddSystems = new ArrayList<>();
    protected List<GLSystem> mRemoveSystems = new ArrayList<>();
    protected ReentrantLock mLockSystems = new ReentrantLock();
    protected GL2GlobalVarPool mGlobalVarPool;

    /**
     * Last surface size, kept so that systems added later can get onSurfaceChanged with the
     * current size.
     */
    protected int mWidth;
    protected int mHeight;

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    public GLPreviewBase(Context context) {
        super(context);
        init(context);
    }

    public GLPreviewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        // Skips all GL setup in layout editor previews.
        if (!isInEditMode()) {
            mGlobalVarPool = new GL2GlobalVarPool(context);

            mFakeTouch = false;
            mTouchEnabled = true;

            setEGLContextClientVersion(2);
            // Requests 8-bit red, green, blue and alpha with a 24-bit depth buffer and an 8-bit
            // stencil buffer.
            setEGLConfigChooser(8, 8, 8, 8, 24, 8);

            final TMERenderer renderer = Utils.createRenderer(context, this);

            // If the factory returns null, no renderer is set, mRenderer stays null and no
            // listener callbacks arrive.
            if (renderer != null) {
                setRenderer(renderer);
                mRenderer = renderer;
                setRenderMode(RENDERMODE_CONTINUOUSLY);
                mRenderer.setListener(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Systems get every raw event at once on the UI thread, whether or not renderer touch is
        // enabled.
        mLockSystems.lock();
        try {
            for (GLSystem sys : mSystems)
                sys.onTouch(event);
        } finally {
            mLockSystems.unlock();
        }

        if (mTouchEnabled) {
            // The framework recycles the original event after dispatch, so a copy is made for the
            // GL thread and recycled there after use.
            final MotionEvent ev = MotionEvent.obtain(event);

            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.onTouchEvent(ev);
                    ev.recycle();
                }
            });

            return true;
        } else {

            return false;
        }
    }

    public void setFakeTouch(boolean status) {
        // Start to fake touch
        if (status && !mFakeTouch) {
            mFakeTouch = true;
            // Each tick sends a press at the view's centre and then a move up to 20 pixels away in
            // a random direction. For example, angle 0 and radius 10 on a 1080x1920 view give a
            // press at (540, 960) and a move to (550, 960).
            mTaskFakeTouch = new TimerTask() {
                public void run() {
                    // Simulate a touch down and then a small random move
                    final long time = SystemClock.uptimeMillis();
                    final float x = GLPreviewBase.this.getWidth() / 2;
                    final float y = GLPreviewBase.this.getHeight() / 2;

                    if (mRenderer != null) {
                        final MotionEvent eventDown = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);

                        GLPreviewBase.this.queueEvent(new Runnable() {
                            public void run() {
                                mRenderer.onTouchEvent(eventDown);
                                eventDown.recycle();
                            }
                        });

                        // Created as a down event at the centre, then moved and turned into a move
                        // event.
                        final MotionEvent eventMove = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);

                        double angle = Math.random() * 2.0 * Math.PI;
                        float radius = (float) Math.random() * 20.0f;
                        eventMove.setLocation(x + radius * (float) Math.cos(angle),
                                              y + radius * (float) Math.sin(angle));
                        eventMove.setAction(MotionEvent.ACTION_MOVE);

                        GLPreviewBase.this.queueEvent(new Runnable() {
                            public void run() {
                                mRenderer.onTouchEvent(eventMove);
                                eventMove.recycle();
                            }
                        });
                    }
                }
            };

            // First tick after 50 ms, then one every 100 ms.
            mTimer.scheduleAtFixedRate(mTaskFakeTouch, 50, 100);
        }
        // Stop to fake touch
        else if (!status) {
            mFakeTouch = false;

            if (mTaskFakeTouch != null)
                mTaskFakeTouch.cancel();

            mTaskFakeTouch = null;
            // purge removes cancelled tasks from the timer's queue.
            mTimer.purge();

            // Simulate touch end
            if (mRenderer != null) {
                final long time = SystemClock.uptimeMillis();
                final MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, getWidth() / 2, getHeight() / 2, 0);

                queueEvent(new Runnable() {
                    public void run() {
                        mRenderer.onTouchEvent(event);
                        event.recycle();
                    }
                });
            }
        }
    }

    public void enableTouch(boolean en) {
        mTouchEnabled = en;
    }

    public void previewWaterTouch(final boolean touch) {
        // The engine id is found on the calling thread, while the native call runs later on the GL
        // thread through queueEvent.
        final int engineId = Utils.getEngineIdByReferrer(this);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Native.setWaterTouch(engineId, touch);
            }
        });
    }

    public void previewRandomWaterDrops(final boolean en) {
        final int engineId = Utils.getEngineIdByReferrer(this);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Native.setAutodropToggle(engineId, en);
            }
        });
    }

    public void enableHPotter(final boolean en) {
        final int engineId = Utils.getEngineIdByReferrer(this);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Native.enableHPotter(engineId, en);
            }
        });
    }

    public void disableWaterOverride(boolean disablewaterOverride) {
        mDisableWaterOverride = disablewaterOverride;
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            Utils.destroyRendererByReferrer(this);
        } finally {
            super.finalize();
        }
    }

    public void addSystem(GLSystem sys) {
        mLockSystems.lock();
        try {
            mAddSystems.add(sys);
        } finally {
            mLockSystems.unlock();
        }
    }

    public void removeSystem(GLSystem sys) {
        mLockSystems.lock();
        try {
            mRemoveSystems.add(sys);
        } finally {
            mLockSystems.unlock();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl) {
        for (GLSystem sys : mSystems)
            sys.onSurfaceCreated(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;

        for (GLSystem sys : mSystems)
            sys.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void update(GL10 gl, float dt) {
         Native.disableWaterOverride(getEngineId(), mDisableWaterOverride);

        // Remove or add systems
        mLockSystems.lock();
        try {
            // New systems get onSurfaceCreated and onSurfaceChanged with the stored size before
            // their first update, as systems present at surface creation did.
            for (GLSystem sys : mAddSystems) {
                sys.onSurfaceCreated(gl);
                sys.onSurfaceChanged(gl, mWidth, mHeight);

                mSystems.add(sys);
            }

            // Additions are handled before removals, so a system added and removed in the same
            // frame gets the surface callbacks but never an update.
            for (GLSystem sys : mRemoveSystems) {
                mSystems.remove(sys);
            }
            mRemoveSystems.clear();
            mAddSystems.clear();
        } finally {
            mLockSystems.unlock();
        }

        // Shared global variables advance by dt before any system's update runs in this frame.
        mGlobalVarPool.update(dt);

        // Iterated without the lock, since mSystems changes only in the locked block above on this
        // same thread.
        for (GLSystem sys : mSystems)
            sys.update(gl, dt);
    }

    @Override
    public void onAfterDraw(GL10 gl) {
        for (GLSystem sys : mSystems)
            sys.onAfterDraw(gl);
    }

    @Override
    public void onAfterBkgDraw(GL10 gl) {
        for (GLSystem sys : mSystems)
            sys.onAfterBkgDraw(gl);
    }

    @Override
    public void onBeforeWaterDraw(GL10 gl) {
        for (GLSystem sys : mSystems)
            sys.onBeforeWaterDraw(gl);
    }

    @Override
    public void onAfterWaterDraw(GL10 gl) {
        for (GLSystem sys : mSystems)
            sys.onAfterWaterDraw(gl);
    }

    /**
     * Delegates to the renderer, so init must have created one.
     */
    public int getEngineId() {
        return mRenderer.getEngineId();
    }

    public GL2GlobalVarPool getGlobalVarPool() {
        return mGlobalVarPool;
    }
}
