/*
 * Shows a keyboard preview that cannot be touched and restyles itself whenever a
 * ResourceSelectedEvent for backgrounds, keys or fonts arrives through EventBus. A "default" event
 * puts bundled drawables and colors into one shared KeyboardThemeResources and redraws at once. A
 * custom event first puts in the bundled values, then has Picasso download the theme images into
 * CallbackStateLoader targets. Their listeners build drawables once the downloads end, write them
 * into the same resources object and call updateTheme. updateTheme hands a fixed English layout,
 * the text sizes and those resources to the container and the keyboard view. Static flags keep the
 * last choice so that every new preview replays it in init, and detaching drops the loaders and
 * closes any progress dialog.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.tb_wallpaper.CallbackStateLoader;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.model.ResourceSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Events are received only between onAttachedToWindow and onDetachedFromWindow, but init also
 * calls the handler directly, so a preview is styled before it is attached.
 */
public class KeyboardPreview extends FrameLayout {

    private RedrawKeyboardContainer mTestKeyboardContainer;
    private RedrawKeyboardView mTestKeyboardView;
    /**
     * A single mutable object that the loaders overwrite field by field; updateTheme passes the
     * same instance again, so the views see the changes only after that call.
     */
    private KeyboardThemeResources keyboardResources;
    /**
     * The lock is fair, and it makes each run of updateTheme's chain of setter calls happen as one
     * unit.
     */
    private final ReentrantLock mUpdateLock = new ReentrantLock(true);

    /**
     * Indeterminate, non-cancelable dialogs shown while images download; the listeners or
     * onDetachedFromWindow close them.
     */
    private MaterialDialog mLoadingKeys, mLoadingBackground;

    /**
     * These are static, so every preview in the process shares them; init reads them to replay the
     * last selection, and the handler and the failure paths write them.
     */
    private static boolean loadDefKey = true;
    private static boolean loadDefBackground = true;
    private static boolean loadDefFont = true;

    /**
     * These are matched against TmeResource.getId() from the theme's key and background lists; a
     * resource with any other id is never downloaded.
     */
    private static final String GO_KEY_NORMAL = "btn_keyboard_key_normal";
    private static final String GO_FUNC_KEY_NORMAL = "btn_keyboard_key_func_normal";
    private static final String GO_DELETE = "sym_keyboard_delete";
    private static final String GO_RETURN = "sym_keyboard_return";
    private static final String GO_SEARCH = "sym_keyboard_search";
    private static final String GO_SHIFT = "sym_keyboard_shift";
    private static final String GO_SPACE = "sym_keyboard_space";
    private static final String BACKGROUND = "background";

    /**
     * One loader per downloaded image. The listeners act only while mLoaderKeyNormal or
     * mLoaderBackground is non-null, so nulling them on detach makes late answers do nothing.
     */
    private CallbackStateLoader mLoaderKeyNormal;
    private CallbackStateLoader mLoaderFuncKeyNormal;
    private CallbackStateLoader mLoaderGoDelete;
    private CallbackStateLoader mLoaderGoReturn;
    private CallbackStateLoader mLoaderGoSearch;
    private CallbackStateLoader mLoaderGoShift;
    private CallbackStateLoader mLoaderGoSpace;
    private CallbackStateLoader mLoaderBackground;

    public KeyboardPreview(Context context) {
        super(context);
        init(context, null);
    }

    public KeyboardPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        mLoaderKeyNormal = null;
        mLoaderFuncKeyNormal = null;
        mLoaderGoDelete = null;
        mLoaderGoReturn = null;
        mLoaderGoSearch = null;
        mLoaderGoShift = null;
        mLoaderGoSpace = null;
        mLoaderBackground = null;
        // the loaders are dropped, so no answer will close their progress dialogs
        if (mLoadingKeys != null) {
            mLoadingKeys.dismiss();
        }
        if (mLoadingBackground != null) {
            mLoadingBackground.dismiss();
        }
    }

    /**
     * Inflates the layout into this view, keeps the two keyboard views, and replays the three
     * stored selections in the order background, keys, fonts.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.keyboard_preview, this);
        mTestKeyboardContainer = (RedrawKeyboardContainer) view.findViewById(R.id.keyboard_container);
        mTestKeyboardView = (RedrawKeyboardView) view.findViewById(R.id.keyboard);

        keyboardResources = new KeyboardThemeResources();

        // For example, after a custom key selection loadDefKey is false, so a preview built later
        // runs the custom branch again, shows the dialog and downloads the key images from inside
        // the constructor.
        if (loadDefBackground)
            onResourceSelectedEvent(new ResourceSelectedEvent("backgrounds", true));
        else
            onResourceSelectedEvent(new ResourceSelectedEvent("backgrounds", false));

        if (loadDefKey)
            onResourceSelectedEvent(new ResourceSelectedEvent("keys", true));
        else
            onResourceSelectedEvent(new ResourceSelectedEvent("keys", false));

        if (loadDefFont)
            onResourceSelectedEvent(new ResourceSelectedEvent("fonts", true));
        else
            onResourceSelectedEvent(new ResourceSelectedEvent("fonts", false));

    }

    // Swallows all touches so the preview keyboard can't be interacted with.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    ///////////////////////////////////
    //
    //          EVENTBUS
    //
    ///////////////////////////////////

    @Subscribe
    public void onResourceSelectedEvent(ResourceSelectedEvent event) {
        // An unknown type matches no case and changes nothing; a null type makes the string switch
        // throw NullPointerException.
        switch (event.getResType()){
            case "backgrounds":
                if (event.shouldLoadDefault()) {
                    // The default branch redraws at once, but the custom branch redraws only from
                    // a loader listener, after its download ends.
                    loadDefaultBackground();
                    loadDefBackground = true;
                    updateTheme();
                    Theme.getInstance().setHasCustomBackgrounds(false);
                } else {
                    // The bundled background is put in first, so keyboardResources holds a usable
                    // background while the download runs or if it fails.
                    loadDefaultBackground();
                    // Each matching entry starts its own download and replaces mLoadingBackground
                    // and mLoaderBackground; with no match, nothing is downloaded and nothing is
                    // redrawn here.
                    for (TmeResource data : Theme.getInstance().getBackgroundResources()) {
                        if (data.getId().equals(BACKGROUND)) {
                            loadCustomBackground(data.getValue());
                        }
                    }
                    loadDefBackground = false;
                    Theme.getInstance().setHasCustomBackgrounds(true);
                }
                break;

            case "keys":
                if (event.shouldLoadDefault()) {
                    loadDefaultKeys();
                    loadDefKey = true;
                    updateTheme();
                    Theme.getInstance().setHasCustomKeys(false);
                } else {
                    // As with backgrounds, the bundled key set is put in first, and the custom
                    // images replace it only when the whole batch succeeds.
                    loadDefaultKeys();
                    loadCustomKeys();
                    loadDefKey = false;
                    Theme.getInstance().setHasCustomKeys(true);
                }
                break;

            // Fonts only change the flag and the Theme state; the default branch redraws with the
            // current resources.
            case "fonts":
                if (event.shouldLoadDefault()) {
                    loadDefFont = true;
                    updateTheme();
                    Theme.getInstance().setHasCustomFonts(false);
                } else {
                    loadDefFont = false;
                    Theme.getInstance().setHasCustomFonts(true);
                }
                break;
        }
    }

    /**
     * Does nothing if a view or the resources object is missing; otherwise it rebuilds the layout
     * parameters and text sizes on each call before the theme is set.
     */
    private void updateTheme(){
        if (keyboardResources != null && mTestKeyboardView != null && mTestKeyboardContainer != null) {
            mUpdateLock.lock();
            {
                // English QWERTY layout is hard-coded for the preview.
                mTestKeyboardView.setKeyboardLayoutParams(new KeyboardLayoutParams.Builder()
                        .setEditorInfo(null)
                        .setSubtype(new RichInputMethodSubtype(KeyboardUtilities.createSubtype(getContext())))
                        .setVoiceInputKeyEnabled(false)
                        .setLanguageSwitchKeyEnabled(false)
                        .setSplitLayoutEnabledByUser(false)
                        .build());

                mTestKeyboardView.setKeyboardTextSizes(new KeyboardTextSizes(KeyboardUtilities.getCharKeyFontSize(getContext()),
                        KeyboardUtilities.getLabelKeyFontSize(getContext()),
                        KeyboardUtilities.getHintFontSize(getContext()),
                        KeyboardUtilities.getKeyPreviewFontSize(getContext())));

                // A one-entry list; the index 0 passed to setLanguages selects that entry.
                List<Language> languageList = new ArrayList<>();
                languageList.add(new Language("English (QWERTY)", "English", "en_US", true, false));

                mTestKeyboardView.setLanguages(languageList, 0);
                // The container gets the theme before the view, both with the same resources
                // instance.
                mTestKeyboardContainer.setKeyboardTheme(keyboardResources);
                mTestKeyboardView.setKeyboardTheme(keyboardResources);
            }
            mUpdateLock.unlock();
        }
    }


    ///////////////////////////////////
    //
    //          DATA LOADING
    //
    ///////////////////////////////////

    private void loadDefaultBackground () {
        keyboardResources.keyboardBackground = getResources().getDrawable(R.drawable.background);
    }

    private void loadCustomBackground (String url) {
        mLoadingBackground = new MaterialDialog.Builder(getContext())
                .title(R.string.keyboard_loading_progress)
                .progress(true, 0).progressIndeterminateStyle(true)
                .cancelable(false).show();

        mLoaderBackground = new CallbackStateLoader(mBackgroundStateChangerListener);

        Picasso.with(getContext())
                .load(url)
                .into(mLoaderBackground);
    }

    /**
     * Fills every key slot from bundled resources. Icons are found by drawable names held in
     * string resources, through getDrawableByKey.
     */
    private void loadDefaultKeys(){
        KeyboardThemeResources.ActionSymbolTheme actionSymbolTheme = new KeyboardThemeResources.ActionSymbolTheme();
        // One return icon is shared by all six action kinds.
        actionSymbolTheme.done = getResources().getDrawable(getDrawableByKey(R.string.tme_key_return));
        actionSymbolTheme.search = actionSymbolTheme.done;
        actionSymbolTheme.enter = actionSymbolTheme.done;
        actionSymbolTheme.go = actionSymbolTheme.done;
        actionSymbolTheme.next = actionSymbolTheme.done;
        actionSymbolTheme.send = actionSymbolTheme.done;

        KeyboardThemeResources.KeyBackgroundTheme keyBackgroundTheme = new KeyboardThemeResources.KeyBackgroundTheme();
        keyBackgroundTheme.normal = getResources().getDrawable(getDrawableByKey(R.string.tme_key_normal));
        keyBackgroundTheme.noPreview = getResources().getDrawable(getDrawableByKey(R.string.tme_func_key_normal));
        // newDrawable gives each slot its own Drawable over the same image, so the bounds or state
        // set on one key do not move another.
        keyBackgroundTheme.space = keyBackgroundTheme.normal.getConstantState().newDrawable();
        keyBackgroundTheme.bigNormal  = keyBackgroundTheme.normal.getConstantState().newDrawable();
        keyBackgroundTheme.bigNoPreview  = keyBackgroundTheme.normal.getConstantState().newDrawable();
        keyBackgroundTheme.bigSpace  = keyBackgroundTheme.normal.getConstantState().newDrawable();

        KeyboardThemeResources.KeyLabelTheme keyLabelTheme = new KeyboardThemeResources.KeyLabelTheme();
        // A single empty state set matches every view state, so this list always yields one color.
        keyLabelTheme.normal = new ColorStateList(new int[][] { new int[]{} },
                new int[]{ResourcesCompat.getColor(getResources(), R.color.keyTextColor, null)});
        keyLabelTheme.noPreview = new ColorStateList(new int[][] { new int[]{} },
                    new int[]{ResourcesCompat.getColor(getResources(), R.color.function_keyTextColor, null)});
        keyLabelTheme.space = keyLabelTheme.noPreview;
        keyLabelTheme.bigNormal = keyLabelTheme.normal;
        keyLabelTheme.bigNoPreview = keyLabelTheme.noPreview;

        KeyboardThemeResources.ShiftSymbolTheme shiftSymbolTheme = new KeyboardThemeResources.ShiftSymbolTheme();
        shiftSymbolTheme.def = getResources().getDrawable(getDrawableByKey(R.string.tme_key_shift));
        shiftSymbolTheme.pressed = shiftSymbolTheme.def;
        shiftSymbolTheme.locked = shiftSymbolTheme.def;

        KeyboardThemeResources.MoreKeysTheme moreKeysTheme = new KeyboardThemeResources.MoreKeysTheme();
        moreKeysTheme.background = getResources().getDrawable(R.drawable.background);
        moreKeysTheme.keyBackground = keyBackgroundTheme.normal.getConstantState().newDrawable();
        moreKeysTheme.keyLabelColor = keyLabelTheme.normal;

        keyboardResources.actionSymbol = actionSymbolTheme;
        keyboardResources.keyBackground = keyBackgroundTheme;
        keyboardResources.keyLabel = keyLabelTheme;
        keyboardResources.shiftSymbol = shiftSymbolTheme;
        keyboardResources.moreKeys = moreKeysTheme;

        keyboardResources.spaceSymbol = getResources().getDrawable(getDrawableByKey(R.string.tme_key_space));
        keyboardResources.deleteSymbol = getResources().getDrawable(getDrawableByKey(R.string.tme_key_delete));
        // mutate lets the color filter below tint this copy without changing the drawable loaded
        // elsewhere from the same resource.
        keyboardResources.emojiViewTextDrawable = KeyboardUtilities.getDrawable(getContext(),
                getDrawableByKey(R.string.tme_keyboard_emoji)).mutate();

        // The emoji icon is tinted with the function-key label color.
        keyboardResources.emojiViewTextDrawable = KeyboardUtilities
                .applyFilterColorToIcon(keyboardResources.emojiViewTextDrawable, keyLabelTheme.noPreview.getDefaultColor());
    }

    /**
     * All seven loaders are created before any load starts, so the shared listener can always read
     * every state. A loader whose id is not in the key resources is never given a load.
     */
    private void loadCustomKeys() {
        mLoadingKeys = new MaterialDialog.Builder(getContext())
                .title(R.string.keyboard_loading_progress)
                .progress(true, 0).progressIndeterminateStyle(true)
                .cancelable(false).show();

        mLoaderKeyNormal = new CallbackStateLoader(mKeysStateChangerListener);
        mLoaderFuncKeyNormal = new CallbackStateLoader(mKeysStateChangerListener);
        mLoaderGoDelete = new CallbackStateLoader(mKeysStateChangerListener);
        mLoaderGoReturn = new CallbackStateLoader(mKeysStateChangerListener);
        mLoaderGoSearch = new CallbackStateLoader(mKeysStateChangerListener);
        mLoaderGoShift = new CallbackStateLoader(mKeysStateChangerListener);
        mLoaderGoSpace = new CallbackStateLoader(mKeysStateChangerListener);

        for (TmeResource res : Theme.getInstance().getKeyResources()) {
            switch (res.getId()){
                case GO_KEY_NORMAL:
                    Picasso.with(getContext())
                            .load(res.getValue())
                            .into(mLoaderKeyNormal);
                    break;
                case GO_FUNC_KEY_NORMAL:
                    Picasso.with(getContext())
                            .load(res.getValue())
                            .into(mLoaderFuncKeyNormal);
                    break;
                case GO_DELETE:
                    Picasso.with(getContext())
                            .load(res.getValue())
                            .into(mLoaderGoDelete);
                    break;
                case GO_RETURN:
                    Picasso.with(getContext())
                            .load(res.getValue())
                            .into(mLoaderGoReturn);
                    break;
                case GO_SEARCH:
                    Picasso.with(getContext())
                            .load(res.getValue())
                            .into(mLoaderGoSearch);
                    break;
                case GO_SHIFT:
                    Picasso.with(getContext())
                            .load(res.getValue())
                            .into(mLoaderGoShift);
                    break;
                case GO_SPACE:
                    Picasso.with(getContext())
                            .load(res.getValue())
                            .into(mLoaderGoSpace);
                    break;
            }
        }
    }

    /**
     * On success it uses the loader's drawable and redraws. On failure it only closes the dialog,
     * shows a toast and sets the flag; the bundled background put in by the handler stays in
     * keyboardResources until the next redraw.
     */
    CallbackStateLoader.OnStateChangeListener  mBackgroundStateChangerListener = new CallbackStateLoader.OnStateChangeListener(){
        @Override
        public void onLoaderStateChanged(CallbackStateLoader.LoaderState old, CallbackStateLoader.LoaderState newState) {
            if (mLoaderBackground != null) {
                boolean success = newState == CallbackStateLoader.LoaderState.SUCCESS;
                boolean failed = newState == CallbackStateLoader.LoaderState.FAILED;
                if (success){
                    keyboardResources.keyboardBackground = mLoaderBackground.getDrawable(getContext());
                    mLoadingBackground.dismiss();
                    updateTheme();
                    return;
                }
                if (failed){
                    // The isShowing check lets the toast and the flag reset run only while the
                    // dialog is still open.
                    if (mLoadingBackground != null && mLoadingBackground.isShowing()){
                        mLoadingBackground.dismiss();
                        Toast.makeText(getContext(), R.string.resource_failed_to_download, Toast.LENGTH_SHORT).show();
                        loadDefBackground = true;
                    }
                }
            }
        }
    };

    /**
     * Shared by all seven key loaders and called whenever any one of them changes state, so
     * success is judged from the whole set, not from the loader that just changed.
     */
    CallbackStateLoader.OnStateChangeListener mKeysStateChangerListener = new CallbackStateLoader.OnStateChangeListener(){
        @Override
        public void onLoaderStateChanged(CallbackStateLoader.LoaderState old, CallbackStateLoader.LoaderState newState) {
            if (mLoaderKeyNormal != null) {
                // For example, if six loaders are SUCCESS and shift is still loading, success is
                // false and nothing happens; when shift reaches SUCCESS the same call builds the
                // whole custom set.
                boolean success = mLoaderKeyNormal.getState() == CallbackStateLoader.LoaderState.SUCCESS &&
                        mLoaderFuncKeyNormal.getState() == CallbackStateLoader.LoaderState.SUCCESS &&
                        mLoaderGoDelete.getState() == CallbackStateLoader.LoaderState.SUCCESS &&
                        mLoaderGoReturn.getState() == CallbackStateLoader.LoaderState.SUCCESS &&
                        // the search key shows the return image, so a theme may leave the search image out
                        (mLoaderGoSearch.getState() == CallbackStateLoader.LoaderState.SUCCESS ||
                                mLoaderGoSearch.getState() == CallbackStateLoader.LoaderState.READY) &&
                        mLoaderGoShift.getState() == CallbackStateLoader.LoaderState.SUCCESS &&
                        mLoaderGoSpace.getState() == CallbackStateLoader.LoaderState.SUCCESS;
                // Failure depends only on the loader that reported just now.
                boolean failed = newState == CallbackStateLoader.LoaderState.FAILED;
                if (success){
                    KeyboardThemeResources.ActionSymbolTheme actionSymbolTheme = new KeyboardThemeResources.ActionSymbolTheme();
                    actionSymbolTheme.done = readDrawable(mLoaderGoReturn.getBitmap());
                    actionSymbolTheme.search = actionSymbolTheme.done;
                    actionSymbolTheme.enter = actionSymbolTheme.done;
                    actionSymbolTheme.go = actionSymbolTheme.done;
                    actionSymbolTheme.next = actionSymbolTheme.done;
                    actionSymbolTheme.send = actionSymbolTheme.done;

                    KeyboardThemeResources.KeyBackgroundTheme keyBackgroundTheme = new KeyboardThemeResources.KeyBackgroundTheme();
                    // Each slot that is read again gets a new readDrawable call, so normal and
                    // space keys do not share one Drawable.
                    keyBackgroundTheme.normal = readDrawable(mLoaderKeyNormal.getBitmap());
                    keyBackgroundTheme.noPreview = readDrawable(mLoaderFuncKeyNormal.getBitmap());
                    keyBackgroundTheme.space = readDrawable(mLoaderKeyNormal.getBitmap());
                    keyBackgroundTheme.bigNormal  = keyBackgroundTheme.normal.getConstantState().newDrawable();
                    keyBackgroundTheme.bigNoPreview = keyBackgroundTheme.normal.getConstantState().newDrawable();
                    keyBackgroundTheme.bigSpace = keyBackgroundTheme.normal.getConstantState().newDrawable();

                    KeyboardThemeResources.KeyLabelTheme keyLabelTheme = new KeyboardThemeResources.KeyLabelTheme();
                    // Later entries overwrite earlier ones. A key_label_color entry sets both
                    // colors, so its result depends on whether keyTextColor or
                    // function_keyTextColor comes before or after it. Color.parseColor throws
                    // IllegalArgumentException on text it cannot parse.
                    for (TmeResource data : Theme.getInstance().getKeyResources()) {
                        if (data.getId().equals("keyTextColor")){
                            keyLabelTheme.normal = new ColorStateList(new int[][] { new int[]{} },
                                    new int[]{Color.parseColor(data.getValue())});
                        }
                        if (data.getId().equals("function_keyTextColor")){
                            keyLabelTheme.noPreview = new ColorStateList(new int[][] { new int[]{} },
                                    new int[]{Color.parseColor(data.getValue())});
                        }

                        // A single label color applies to both normal and function keys.
                        if (data.getId().equals("key_label_color")){
                            keyLabelTheme.normal = new ColorStateList(new int[][] { new int[]{} },
                                    new int[]{Color.parseColor(data.getValue())});
                        }
                        if (data.getId().equals("key_label_color")){
                            keyLabelTheme.noPreview = new ColorStateList(new int[][] { new int[]{} },
                                    new int[]{Color.parseColor(data.getValue())});
                        }
                    }
                    keyLabelTheme.space = keyLabelTheme.noPreview;
                    keyLabelTheme.bigNormal = keyLabelTheme.normal;
                    keyLabelTheme.bigNoPreview = keyLabelTheme.noPreview;

                    KeyboardThemeResources.ShiftSymbolTheme shiftSymbolTheme = new KeyboardThemeResources.ShiftSymbolTheme();
                    shiftSymbolTheme.def = readDrawable(mLoaderGoShift.getBitmap());
                    shiftSymbolTheme.pressed = shiftSymbolTheme.def;
                    shiftSymbolTheme.locked = shiftSymbolTheme.def;

                    KeyboardThemeResources.MoreKeysTheme moreKeysTheme = new KeyboardThemeResources.MoreKeysTheme();
                    // Unlike the default set, the popup background comes from the drawable named
                    // by tme_keyboard_background.
                    moreKeysTheme.background = getResources().getDrawable(getDrawableByKey(R.string.tme_keyboard_background));
                    moreKeysTheme.keyBackground = keyBackgroundTheme.normal.getConstantState().newDrawable();
                    moreKeysTheme.keyLabelColor = keyLabelTheme.normal;


                    keyboardResources.actionSymbol = actionSymbolTheme;
                    keyboardResources.keyBackground = keyBackgroundTheme;
                    keyboardResources.keyLabel = keyLabelTheme;
                    keyboardResources.shiftSymbol = shiftSymbolTheme;
                    keyboardResources.moreKeys = moreKeysTheme;

                    keyboardResources.spaceSymbol = mLoaderGoSpace.getDrawable(getContext());
                    keyboardResources.deleteSymbol = readDrawable(mLoaderGoDelete.getBitmap());
                    // Here the emoji icon comes straight from kbd_sym_emoji, not from a name in a
                    // string resource.
                    keyboardResources.emojiViewTextDrawable = KeyboardUtilities.getDrawable(getContext(), R.drawable.kbd_sym_emoji).mutate();

                    keyboardResources.emojiViewTextDrawable =
                            KeyboardUtilities.applyFilterColorToIcon(keyboardResources.emojiViewTextDrawable,
                                    keyLabelTheme.noPreview.getDefaultColor());

                    // The resources are already written at this point; returning here skips only
                    // closing the dialog and the redraw.
                    if (mLoadingKeys.isCancelled()){
                        return;
                    }
                    mLoadingKeys.dismiss();
                    updateTheme();
                    return;
                }
                if (failed){
                    // The first FAILED closes the dialog, so later failures from the same batch
                    // find it closed and do not repeat the toast or the redraw. The bundled keys
                    // put in by the handler are what updateTheme then draws.
                    if (mLoadingKeys != null && mLoadingKeys.isShowing()){
                        mLoadingKeys.dismiss();
                        Toast.makeText(getContext(), R.string.resource_failed_to_download, Toast.LENGTH_SHORT).show();
                        loadDefKey = true;
                        updateTheme();
                        Theme.getInstance().setHasCustomKeys(false);
                    }
                }
            }
        }
    };

    ///////////////////////////////////
    //
    //          UTILITIES
    //
    ///////////////////////////////////

    private Drawable readDrawable(Bitmap bitmap) {
        Drawable drawable;
        // Try to read nine-patch chunk first.
        final byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            // Bitmap is nine-patch image.
            drawable = new NinePatchDrawable(getResources(), bitmap, chunk,
                    new Rect(), null);
        } else {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // For example, at scaledDensity 3.0 the factor is 2.0 and a 60x40 bitmap becomes
            // 120x80; at 1.5 the factor is 1.0 and the size stays the same.
            float sx = metrics.scaledDensity / 1.5f;
            float sy = metrics.scaledDensity / 1.5f;

            Matrix resize = new Matrix();
            resize.postScale(sx,sy);
            // Filtering is on, so enlarged images are smoothed rather than drawn with blocky
            // pixels.
            Bitmap resized = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), resize, true);

            drawable = new BitmapDrawable(getResources(), resized);
        }
        return drawable;
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in this package; getDrawable
     * then throws Resources.NotFoundException.
     */
    private int getDrawableId(String name) {
        return this.getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }

    /**
     * The string resource holds a drawable's name, not an id, so a different image can be chosen
     * by editing the string.
     */
    private int getDrawableByKey(int resourceId) {
        return getDrawableId(getResources().getString(resourceId));
    }

}
