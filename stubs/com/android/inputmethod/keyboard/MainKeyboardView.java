// Stand-in for the maker's LatinIME fork MainKeyboardView: a View holding the keyboard and its draw
// params, with the key preview and more-keys hooks a subclass overrides (the subclass draws the keys).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.a.GestureTrailsDrawingPreview;
import com.android.inputmethod.keyboard.a.KeyDrawParams;

public class MainKeyboardView extends View {
    protected i mPointerTrackerFactory = new i();
    protected final TimerHandler mTimerHandler = new TimerHandler();
    private final KeyDrawParams mKeyDrawParams = new KeyDrawParams();
    private final GestureTrailsDrawingPreview mGestureTrailsDrawingPreview = new GestureTrailsDrawingPreview();
    private c_2 mKeyboard;
    private a_2 mPressedKey;

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboard(c_2 keyboard) {
        mKeyboard = keyboard;
        if (keyboard != null && !keyboard.a().isEmpty()) {
            mKeyDrawParams.a(keyboard.a().get(0).t());
        }
        invalidateAllKeys();
    }

    public c_2 getKeyboard() {
        return mKeyboard;
    }

    public KeyDrawParams getKeyDrawParams() {
        return mKeyDrawParams;
    }

    public GestureTrailsDrawingPreview getGestureTrailsDrawingPreview() {
        return mGestureTrailsDrawingPreview;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final com.android.inputmethod.latin.a.a_2 settings = com.android.inputmethod.latin.a.a_2.getInstance();
        if (settings != null) {
            setKeyPreviewPopupEnabled(settings.isKeyPreviewPopupEnabled(), settings.getKeyPreviewPopupDismissDelay());
        }
    }

    /** Shows the key under a touch in preview while it is held. */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        final int x = (int) me.getX() - getPaddingLeft(), y = (int) me.getY() - getPaddingTop();
        mPointerTrackerFactory.a(x, y);
        if (me.getActionMasked() == MotionEvent.ACTION_DOWN && mKeyboard != null) {
            for (a_2 key : mKeyboard.a()) {
                if (!key.f() && x >= key.u() && x < key.u() + key.s() && y >= key.v() && y < key.v() + key.t()) {
                    mPressedKey = key;
                    showKeyPreview(key);
                }
            }
        } else if (mPressedKey != null && (me.getActionMasked() == MotionEvent.ACTION_UP
                || me.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            dismissKeyPreview(mPressedKey);
            mPressedKey = null;
        }
        return true;
    }

    public void setKeyPreviewPopupEnabled(boolean previewEnabled, int delay) {
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    public void invalidateKey(a_2 key) {
        invalidate(key.u(), key.v(), key.u() + key.s(), key.v() + key.t());
    }

    public h showMoreKeysKeyboard(a_2 key, i tracker) {
        return null;
    }

    public void onShowMoreKeysPanel(h panel) {
    }

    /** Places the preview layer over this view; this base view has none of its own. */
    protected void locatePreviewPlacerView() {
    }

    public boolean isShowingMoreKeysPanel() {
        return false;
    }

    public void onDismissMoreKeysPanel() {
    }

    protected void showKeyPreview(a_2 key) {
    }

    protected void dismissKeyPreviewWithoutDelay(a_2 key) {
    }

    protected void dismissKeyPreview(a_2 key) {
        mTimerHandler.a(key, 0);
    }

    /** Dismisses a key preview after a delay. */
    public class TimerHandler extends Handler {
        public void a(final a_2 key, long delay) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissKeyPreviewWithoutDelay(key);
                }
            }, delay);
        }
    }
}
