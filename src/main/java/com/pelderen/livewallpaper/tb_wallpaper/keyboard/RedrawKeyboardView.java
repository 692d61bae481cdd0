/*
 * Draws the keys of a keyboard layout onto the canvas itself, using theme drawables, text sizes
 * and a typeface that callers supply, and leans on MainKeyboardView for touch handling and timers.
 * Layout parameters flow into inflateKeyboardLayoutSet, which builds a KeyboardLayoutSet sized to
 * the view minus padding and installs the keyboard for the requested element id. That build runs
 * at once if the view is already measured, otherwise on the next size change. Drawing dereferences
 * the theme and text sizes without null checks, so both must be set before the first frame that
 * has a keyboard. A separate preview placer view is added to the window content on attach and
 * emptied on detach.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.MoreKeysPanel;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class RedrawKeyboardView extends MainKeyboardView {


    /**
     * Inputs for building the layout set; while null, inflateKeyboardLayoutSet builds nothing and
     * no keyboard is installed by it.
     */
    private KeyboardLayoutParams mKeyboardLayoutParams;
    /**
     * Element id the caller asked for, passed to the layout set whenever a keyboard is fetched.
     */
    private int mKeyboardElementId;
    /**
     * Element id of the keyboard actually installed, which may differ from the requested one;
     * isAlphabetKeyboard reads it.
     */
    private int mKeyboardLayoutSetElementId;
    /**
     * Set back to null by setKeyboardLayoutParams and rebuilt by inflateKeyboardLayoutSet.
     */
    private KeyboardLayoutSet mKeyboardLayoutSet;
    /**
     * Added to the window's content view rather than to this view, so it lives in a separate layer
     * above it.
     */
    private final DrawingPreviewPlacerView mDrawingPreviewPlacerView;


    /**
     * One paint shared by every label and hint; each drawing step sets size, color and alignment
     * before drawing, so nothing carries over from one key to the next.
     */
    private final Paint mPaint = new Paint();
    /**
     * Reused buffer that getFontMetrics fills before each text position is computed.
     */
    private final Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
    private final int[] mOriginCoords = CoordinateUtils.newInstance();
    /**
     * Weakly keyed by Key and emptied on every setKeyboard.
     */
    private final WeakHashMap<Key, Keyboard> mMoreKeysKeyboardCache = new WeakHashMap<Key, Keyboard>();
    private final boolean mConfigShowMoreKeysKeyboardAtTouchedPoint;
    /**
     * setLanguages keeps this list non-empty and keeps mSelectedLanguageIndex within its range.
     */
    private final List<Language> mEnabledLanguages = new ArrayList<Language>();
    private int mSelectedLanguageIndex;

    private KeyboardThemeResources mThemeResources;
    private KeyboardTextSizes mTextSizes;
    private Typeface mTypeface;

    /**
     * Filled by setKeyPreviewPopupEnabled instead of being handed to the parent class.
     */
    private boolean mPreviewEnabled = true;
    private long mPreviewDismissDelay = 70;
    private boolean mVoiceEnabled = true;

    /**
     * Creates the preview placer, reads one boolean from the MainKeyboardView styleable with the
     * default style as fallback, recycles the TypedArray and applies the default typeface.
     */
    public RedrawKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        mDrawingPreviewPlacerView = new DrawingPreviewPlacerView(context, attrs);

        mPaint.setAntiAlias(true);


        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(
                attrs, R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);

        LayoutInflater.from(getContext());
        keyboardViewAttr.getResourceId(27, 0);

        mConfigShowMoreKeysKeyboardAtTouchedPoint = keyboardViewAttr.getBoolean(30, false);
        keyboardViewAttr.recycle();

        setTypeface(Typeface.DEFAULT);
    }



    public RedrawKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Rejects null, empty or out-of-range input, so for a list of two languages a preferredIndex
     * of 2 throws. The elements are copied into this view's own list, so later changes to the
     * caller's list do not reach drawing.
     */
    public void setLanguages(List<Language> languages, int preferredIndex) {
        if (languages == null || languages.size() < 1 || preferredIndex < 0 || preferredIndex >= languages.size()) {
            throw new IllegalArgumentException();
        }

        mEnabledLanguages.clear();
        mEnabledLanguages.addAll(languages);
        mSelectedLanguageIndex = preferredIndex;

        invalidate();
    }



    /**
     * Drops the old layout set and resets both element ids to 0. If the view has no measured size
     * yet, onSizeChanged does the build later.
     */
    public void setKeyboardLayoutParams(KeyboardLayoutParams keyboardLayoutParams) {
        mKeyboardLayoutParams = keyboardLayoutParams;
        mKeyboardLayoutSet = null;
        mKeyboardLayoutSetElementId = mKeyboardElementId = 0;

        if (!requiresMeasuring()) {
            inflateKeyboardLayoutSet();
        }
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        mThemeResources = theme;
        // Also pushes the theme's swipe trail color into the gesture trail parameters.
        getGestureTrailsDrawingPreview().getParams().mTrailColor = mThemeResources.swipeTrailColor;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        mPaint.setTypeface(mTypeface);

        invalidate();
    }

    public void setKeyboardTextSizes(KeyboardTextSizes keyboardTextSizes) {
        mTextSizes = keyboardTextSizes;

        invalidate();
    }

    /**
     * Before any layout set exists the id is only remembered for inflateKeyboardLayoutSet.
     * Otherwise the keyboard is installed through the overriding setKeyboard, which clears the
     * more-keys cache, and the installed id is then taken from the keyboard's own mId.
     */
    public void setKeyboardElementId(final int elementId) {
        mKeyboardElementId = elementId;
        mKeyboardLayoutSetElementId = mKeyboardElementId;
        if (mKeyboardLayoutSet == null) {
            return;
        }

        final Keyboard keyboard = mKeyboardLayoutSet.getKeyboard(mKeyboardElementId);
        setKeyboard(keyboard);

        if (keyboard == null) {
            return;
        }

        mKeyboardLayoutSetElementId = keyboard.mId.mElementId;
    }

    public void setVoiceEnabled(boolean enabled) {
        mVoiceEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Returns false with no keyboard, so the event is not consumed.
        if (getKeyboard() == null) {
            return false;
        }
        return super.onTouchEvent(me);
    }

    @Override
    public void setKeyPreviewPopupEnabled(boolean previewEnabled, int delay) {
        mPreviewEnabled = previewEnabled;
        mPreviewDismissDelay = delay;
    }

    /**
     * Each key invalidation redraws the whole view, because drawKeys repaints every key on each
     * pass.
     */
    @Override
    public void invalidateAllKeys() {
        invalidate();
    }

    @Override
    public void invalidateKey(final Key key) {
        invalidate();
    }

    @Override
    public MoreKeysPanel showMoreKeysKeyboard(final Key key, final PointerTracker callback) {
        Keyboard moreKeysKeyboard = mMoreKeysKeyboardCache.get(key);

        callback.getLastCoordinates(CoordinateUtils.newInstance());

        return null;
    }

    /**
     * Positions the placer view, dismisses any open panels, then shows the new panel inside the
     * placer view.
     */
    @Override
    public void onShowMoreKeysPanel(MoreKeysPanel panel) {
        locatePreviewPlacerView();

        onDismissMoreKeysPanel();
        if (mPointerTrackerFactory != null) {
            mPointerTrackerFactory.dismissAllMoreKeysPanels();
        }

        panel.showInParent(mDrawingPreviewPlacerView);
    }

    @Override
    public boolean isShowingMoreKeysPanel() {
        return false;
    }

    @Override
    public void onDismissMoreKeysPanel() {
        if (isShowingMoreKeysPanel()) {
        }
    }

    /**
     * After the parent attaches, the root view gives access to the window content where the placer
     * is inserted.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        installPreviewPlacerView();
    }

    /**
     * Empties the placer's children before the parent detaches.
     */
    @Override
    protected void onDetachedFromWindow() {
        mDrawingPreviewPlacerView.removeAllViews();

        super.onDetachedFromWindow();
    }

    /**
     * Every size change rebuilds the layout set at the new size, except in the layout editor.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (isInEditMode()) {
            return;
        }

        inflateKeyboardLayoutSet();
    }

    /**
     * In the layout editor a flat color fills the view; otherwise only the keys are drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawColor(0xffe55525);
        } else {
            drawKeys(canvas);
        }
    }

    private void drawBackground(Canvas canvas) {
        mThemeResources.keyboardBackground.setBounds(0, 0, getWidth(), getHeight());
        mThemeResources.keyboardBackground.draw(canvas);
    }

    /**
     * Spacer keys are skipped. For each other key the canvas moves to the key's top-left corner
     * plus padding, so the helpers draw in coordinates local to the key. The space key gets the
     * language label when enabled and languages exist, else its icon; every other key gets icon,
     * then label, then hint, so text paints over the icon.
     */
    private void drawKeys(Canvas canvas) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }

        boolean drawLanguageLabel = mEnabledLanguages != null && !mEnabledLanguages.isEmpty();
        for (final Key key : keyboard.getSortedKeys()) {
            if (key.isSpacer()) {
                continue;
            }
            final int keyX = key.getX() + getPaddingLeft();
            final int keyY = key.getY() + getPaddingTop();
            canvas.translate(keyX, keyY);
            drawKeyBackground(canvas, key);

            if (LatinIMEKeyUtils.isSpaceKey(key)) {
                if (enableLanguageOnSpacebar() && drawLanguageLabel) {
                    drawLanguageLabel(canvas, key);
                } else {
                    drawKeyIcon(canvas, key);
                }
            } else {
                drawKeyIcon(canvas, key);
                drawKeyLabel(canvas, key);
                drawKeyHint(canvas, key);
            }
            // Undoes the shift; without it the offsets would add up from key to key.
            canvas.translate(-keyX, -keyY);
        }
    }

    /**
     * Only updates the placer view with this view's window location and size.
     */
    @Override
    protected void showKeyPreview(final Key key) {
        if (mPreviewEnabled) {
            getLocationInWindow(mOriginCoords);
            mDrawingPreviewPlacerView.setKeyboardViewGeometry(mOriginCoords, getWidth(), getHeight());
        }
    }

    @Override
    protected void dismissKeyPreviewWithoutDelay(final Key key) {
    }

    /**
     * Posts a delayed dismissal using the stored delay, and only when hardware acceleration is
     * off.
     */
    @Override
    protected void dismissKeyPreview(final Key key) {
        if (!isHardwareAccelerated()) {
            mTimerHandler.postDismissKeyPreview(key, mPreviewDismissDelay);
        }
    }

    /**
     * True for installed element ids 0 through 4.
     */
    public boolean isAlphabetKeyboard() {
        return (mKeyboardLayoutSetElementId == 0)
                || (mKeyboardLayoutSetElementId == 2)
                || (mKeyboardLayoutSetElementId == 1)
                || (mKeyboardLayoutSetElementId == 4)
                || (mKeyboardLayoutSetElementId == 3);
    }

    /**
     * Missing params or editor info count as text. For example an inputType whose class is
     * TYPE_CLASS_NUMBER gives false, which turns on the big-key theme; TYPE_NULL counts as text.
     */
    private boolean isTextInputType() {
        if (mKeyboardLayoutParams == null || mKeyboardLayoutParams.getEditorInfo() == null) {
            return true;
        }
        final int inputClass = (mKeyboardLayoutParams.getEditorInfo().inputType &
                EditorInfo.TYPE_MASK_CLASS);
        return (inputClass == EditorInfo.TYPE_CLASS_TEXT ||
                inputClass == EditorInfo.TYPE_NULL);
    }

    private boolean useBigKeyTheme() {
        return !isTextInputType();
    }

    public boolean enableLanguageOnSpacebar() {
        return isAlphabetKeyboard() && isTextInputType();
    }

    /**
     * The background is chosen by key state, theme and whether the big-key theme applies.
     */
    private void drawKeyBackground(Canvas canvas, Key key) {
        final Drawable background = LatinIMEKeyUtils.selectBackground(key, mThemeResources, useBigKeyTheme());
        drawKeyDrawable(canvas, key, background);
    }

    /**
     * A nine-patch, or a drawable with no intrinsic size (-1), stretches over the whole key;
     * anything else keeps its intrinsic size and is centered. For example, a 40x40 icon on a
     * 100x60 key gets bounds (30,10,70,50). getCurrent looks through state-list drawables to the
     * piece they currently show.
     */
    private void drawKeyDrawable(Canvas canvas, Key key, Drawable drawable) {
        final int keyWidth = key.getWidth();
        final int keyHeight = key.getHeight();
        final boolean hasNinePatchBackground;
        if (drawable.getCurrent() instanceof NinePatchDrawable) {
            hasNinePatchBackground = true;
        } else {
            hasNinePatchBackground = false;
        }
        final int width = hasNinePatchBackground
                || drawable.getIntrinsicWidth() == -1 ? keyWidth : drawable.getIntrinsicWidth();
        final int height = hasNinePatchBackground
                || drawable.getIntrinsicHeight() == -1 ? keyHeight : drawable.getIntrinsicHeight();
        final int x = (keyWidth - width) / 2;
        final int y = (keyHeight - height) / 2;
        drawable.setBounds(x, y, x + width, y + height);

        drawable.draw(canvas);
    }

    /**
     * The index is safe because setLanguages validated it.
     */
    private void drawLanguageLabel(Canvas canvas, Key key) {
        Language curLanguage = mEnabledLanguages.get(mSelectedLanguageIndex);
        drawLabelOverKey(canvas, key, curLanguage.getShortName());
    }

    /**
     * A voice hint takes precedence over a hint label. The icon's height equals the hint text
     * size, and its width keeps the drawable's aspect ratio. For example, on a key 100 wide with
     * size 20 and a 48x64 drawable, the width is 15 and the left edge is 100 - 15 - 11 = 74.
     */
    private void drawKeyHint(Canvas canvas, Key key) {
        if (key.hasVoiceHint() && mVoiceEnabled) {
            float right = key.getWidth() * 0.11f;
            float top = key.getHeight() * 0.15f;

            Drawable hintDrawable = mThemeResources.getVoiceHintDrawable(getContext());
            float hintIconSize = mTextSizes.getHintTextSize();
            float hintIconWidth = hintDrawable.getIntrinsicWidth() * hintIconSize / hintDrawable.getIntrinsicHeight();
            float hintIconLeft = key.getWidth() - hintIconWidth - right;

            hintDrawable.setBounds((int) hintIconLeft, (int) top, (int) (hintIconLeft + hintIconWidth), (int) (top + hintIconSize));
            hintDrawable.draw(canvas);

        } else if (!TextUtils.isEmpty(key.getHintLabel())) {
            float right = key.getWidth() * 0.22f;
            float top = key.getHeight() * 0.08f;
            mPaint.setTextSize(mTextSizes.getHintTextSize());
            mPaint.getFontMetrics(mFontMetrics);
            float x = key.getWidth() - right;
            float y = top - mFontMetrics.ascent;
            mPaint.setColor(LatinIMEKeyUtils.selectHintColor(key, mThemeResources, useBigKeyTheme()));
            mPaint.setTextAlign(Align.RIGHT);
            canvas.drawText(key.getHintLabel(), 0, key.getHintLabel().length(), x, y, mPaint);
        }
    }

    private void drawKeyLabel(Canvas canvas, Key key) {
        if (!TextUtils.isEmpty(key.getLabel())) {
            drawLabelOverKey(canvas, key, key.getLabel());
        }
    }

    /**
     * Centered horizontally. The baseline is (height - top) / 2 - descent, so with height 60, top
     * -30 and descent 6 it lands at 45 - 6 = 39.
     */
    private void drawLabelOverKey(Canvas canvas, Key key, String label) {
        final float textSize = LatinIMEKeyUtils.selectTextSize(key, mTextSizes);
        mPaint.setTextSize(textSize);
        mPaint.getFontMetrics(mFontMetrics);
        final float x = key.getWidth() * 0.5f;
        final float y = (key.getHeight() - mFontMetrics.top) * 0.5f - mPaint.descent();
        mPaint.setColor(LatinIMEKeyUtils.selectTextColor(key, mThemeResources, useBigKeyTheme()));
        mPaint.setTextAlign(Align.CENTER);
        canvas.drawText(label, 0, label.length(), x, y, mPaint);
    }

    /**
     * The key's state is applied first, so a state-list icon picks the right piece before
     * drawKeyDrawable checks it for nine-patch.
     */
    private void drawKeyIcon(Canvas canvas, Key key) {
        final Drawable icon = LatinIMEKeyUtils.selectIcon(getContext(), getKeyboard(), key, mThemeResources);
        if (icon != null) {
            icon.setState(LatinIMEKeyUtils.getState(key));
            drawKeyDrawable(canvas, key, icon);
        }
    }

    /**
     * Builds a new paint each call. With no key it uses this view's typeface and the letter size
     * from the draw params; with a key it takes color, typeface and size from the key.
     */
    private Paint newLabelPaint(Key key) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (key == null) {
            paint.setTypeface(mTypeface);
            paint.setTextSize(getKeyDrawParams().mLetterSize);
        } else {
            paint.setColor(key.selectTextColor(getKeyDrawParams()));
            paint.setTypeface(key.selectTypeface(getKeyDrawParams()));
            paint.setTextSize(key.selectTextSize(getKeyDrawParams()));
        }
        return paint;
    }

    /**
     * The size excludes padding. The keyboard is installed through super.setKeyboard, so this path
     * does not go through the overriding setKeyboard.
     */
    private void inflateKeyboardLayoutSet() {
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mKeyboardLayoutParams != null) {
            mKeyboardLayoutSet = new KeyboardLayoutSet.Builder(getContext(), mKeyboardLayoutParams.getEditorInfo())
                    .setKeyboardGeometry(width, height)
                    .setSubtype(mKeyboardLayoutParams.getSubtype())
                    .setSplitLayoutEnabledByUser(mKeyboardLayoutParams.isSplitLayoutEnabledByUser())
                    .setLanguageSwitchKeyEnabled(mKeyboardLayoutParams.isLanguageSwitchKeyEnabled())
                    .setVoiceInputKeyEnabled(mKeyboardLayoutParams.isVoiceInputKeyEnabled())
                    .build();
            super.setKeyboard(mKeyboardLayoutSet.getKeyboard(mKeyboardElementId));
        }
    }

    /**
     * Returns quietly when there is no root view or no content view to add to.
     */
    private void installPreviewPlacerView() {
        final View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        final ViewGroup windowContentView = (ViewGroup)rootView.findViewById(android.R.id.content);
        if (windowContentView == null) {
            return;
        }
        // a view attached again still holds its layer from before: move the layer back on top
        if (mDrawingPreviewPlacerView.getParent() != null) {
            ((ViewGroup) mDrawingPreviewPlacerView.getParent()).removeView(mDrawingPreviewPlacerView);
        }
        windowContentView.addView(mDrawingPreviewPlacerView);
    }

    /**
     * True while either measured dimension is still 0, meaning layout has not yet run.
     */
    private boolean requiresMeasuring() {
        return getMeasuredWidth() == 0 || getMeasuredHeight() == 0;
    }

    /**
     * Clears the cache because entries keyed by the previous keyboard's keys no longer apply.
     */
    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        mMoreKeysKeyboardCache.clear();
    }
}
