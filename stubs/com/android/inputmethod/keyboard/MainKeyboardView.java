// Stand-in for the maker's LatinIME fork MainKeyboardView: a View holding the keyboard and its draw
// params, with the key preview and more-keys hooks a subclass overrides (the subclass draws the keys).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.internal.GestureTrailsDrawingPreview;
import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.latin.settings.Settings;

public class MainKeyboardView extends View {
    protected PointerTracker mPointerTrackerFactory = new PointerTracker();
    protected final TimerHandler mTimerHandler = new TimerHandler();
    private final KeyDrawParams mKeyDrawParams = new KeyDrawParams();
    private final GestureTrailsDrawingPreview mGestureTrailsDrawingPreview = new GestureTrailsDrawingPreview();
    private Keyboard mKeyboard;
    private Key mPressedKey;

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
        if (keyboard != null && !keyboard.getSortedKeys().isEmpty()) {
            mKeyDrawParams.updateParams(keyboard.getSortedKeys().get(0).getHeight());
        }
        invalidateAllKeys();
    }

    public Keyboard getKeyboard() {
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
        final Settings settings = Settings.getInstance();
        if (settings != null) {
            setKeyPreviewPopupEnabled(settings.isKeyPreviewPopupEnabled(), settings.getKeyPreviewPopupDismissDelay());
        }
    }

    /** Shows the key under a touch in preview while it is held. */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        final int x = (int) me.getX() - getPaddingLeft(), y = (int) me.getY() - getPaddingTop();
        mPointerTrackerFactory.setLastCoordinates(x, y);
        if (me.getActionMasked() == MotionEvent.ACTION_DOWN && mKeyboard != null) {
            for (Key key : mKeyboard.getSortedKeys()) {
                if (!key.isSpacer() && x >= key.getX() && x < key.getX() + key.getWidth() && y >= key.getY()
                        && y < key.getY() + key.getHeight()) {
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

    /**
     * Both arguments are ignored here; LatinIME keeps them for its key preview popup.
     */
    public void setKeyPreviewPopupEnabled(boolean previewEnabled, int delay) {
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    public void invalidateKey(Key key) {
        invalidate(key.getX(), key.getY(), key.getX() + key.getWidth(), key.getY() + key.getHeight());
    }

    /**
     * Always null here; LatinIME opens a panel of the key's more keys.
     */
    public MoreKeysPanel showMoreKeysKeyboard(Key key, PointerTracker tracker) {
        return null;
    }

    public void onShowMoreKeysPanel(MoreKeysPanel panel) {
    }

    /** Places the preview layer over this view; this base view has none of its own. */
    protected void locatePreviewPlacerView() {
    }

    public boolean isShowingMoreKeysPanel() {
        return false;
    }

    public void onDismissMoreKeysPanel() {
    }

    protected void showKeyPreview(Key key) {
    }

    protected void dismissKeyPreviewWithoutDelay(Key key) {
    }

    protected void dismissKeyPreview(Key key) {
        mTimerHandler.postDismissKeyPreview(key, 0);
    }

    /** Dismisses a key preview after a delay. */
    public class TimerHandler extends Handler {
        public void postDismissKeyPreview(final Key key, long delay) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissKeyPreviewWithoutDelay(key);
                }
            }, delay);
        }
    }
}
