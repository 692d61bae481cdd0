/*
 * Robolectric tests for KeyboardPreview, placed as the content view of a bare Activity, with a
 * SettingsServer serving the theme images. Each test changes the static theme in KeyboardUtils
 * through setBackground or setKeys. It then draws the preview onto a RecordingCanvas and checks
 * which labels, label colours and bitmaps were drawn. Picasso loads those images asynchronously,
 * so checks that depend on them poll with waitFor, which redraws on every attempt. tearDown resets
 * both theme parts to null so each test starts from the default theme.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.settingsserver.SettingsServer;
import com.pelderen.livewallpaper.AppTesting;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Keys;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPreviewTest {
    private SettingsServer mServer;
    private ActivityController<Activity> mController;
    private KeyboardPreview mPreview;

    /** A canvas that records the labels (with their colour) and the bitmaps drawn on it. */
    private static class RecordingCanvas extends Canvas {
        /**
         * drawText fills texts and colors together, so a label and its colour share an index;
         * tests find a label with indexOf and read colors at that index.
         */
        final List<String> texts = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        /**
         * Every bitmap passed to either overridden drawBitmap, in draw order; index 0 is the first
         * thing drawn, which the tests treat as the keyboard background.
         */
        final List<Bitmap> bitmaps = new ArrayList<>();

        RecordingCanvas() {
            // The 1080x1000 bitmap only gives the canvas a size; the recorded calls never reach it
            // because the overrides do not call super.
            super(Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            // Records just the start..end slice, the characters actually drawn; labels drawn
            // through other drawText overloads are not recorded.
            texts.add(text.substring(start, end));
            colors.add(paint.getColor());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps.add(bitmap);
        }
    }

    @Before
    public void setUp() {
        // Started before anything else so mServer.url can build resource URLs in every test.
        mServer = SettingsServer.start();
        mController = Robolectric.buildActivity(Activity.class).setup();
        mPreview = new KeyboardPreview(mController.get());
        mController.get().setContentView(mPreview);
        // Runs posted main-looper work so the preview is laid out and its keyboard built before a
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // KeyboardUtils holds the chosen theme statically, so it outlives the activity; clearing
        // it keeps one test's choice out of the next.
        KeyboardUtils.setBackground(null);
        KeyboardUtils.setKeys(null);
        mController.pause().stop().destroy();
        mServer.stop();
        AppTesting.forgetPicasso();
    }

    /**
     * Draws the whole preview onto a fresh recorder on each call, so results from an earlier draw
     * never mix in.
     */
    private RecordingCanvas draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        mPreview.draw(canvas);
        return canvas;
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Picasso's dispatcher batches results on a delay: let the clock run while waiting
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(condition.call());
    }

    @Test
    public void defaultThemeLaysOutAndDrawsQwertyKeys() {
        RedrawKeyboardView view = (RedrawKeyboardView) mPreview.findViewById(R.id.keyboard);
        StringBuilder labels = new StringBuilder();
        // Keeps only one-character labels in sorted order, so ?123 and icon keys add nothing; the
        // expected string is the three letter rows followed by the comma and period keys.
        for (Key key : view.getKeyboard().getSortedKeys()) {
            labels.append(key.getLabel() != null && key.getLabel().length() == 1 ? key.getLabel() : "");
        }
        assertEquals("qwertyuiopasdfghjklzxcvbnm,.", labels.toString());

        RecordingCanvas canvas = draw();
        assertTrue(canvas.texts.containsAll(Arrays.asList("q", "a", "z", "m", "?123", "English")));
        int keyTextColor = mPreview.getResources().getColor(R.color.keyTextColor);
        // Reads the colour recorded at the same index as the q label.
        assertEquals(keyTextColor, (int) canvas.colors.get(canvas.texts.indexOf("q")));
        // the default keyboard background is drawn behind the keys
        assertEquals(8, canvas.bitmaps.get(0).getWidth());
    }

    @Test
    public void chosenBackgroundIsLoadedAndDrawn() throws Exception {
        Background background = new Background();
        background.resources = Arrays.asList(new TmeResource("background", "file", mServer.url("/store/bg1/background.9.png")));
        KeyboardUtils.setBackground(background);
        // Polls until the first drawn bitmap is the served image; its width of 16 tells it apart
        // from the default's 8 asserted in the first test.
        waitFor(() -> draw().bitmaps.get(0).getWidth() == 16);
    }

    private void chooseKeys(String... ids) {
        Keys keys = new Keys();
        keys.resources = new ArrayList<>();
        for (String id : ids) {
            // Each id becomes a file resource served from /store/keys1/<id>.png.
            keys.resources.add(new TmeResource(id, "file", mServer.url("/store/keys1/" + id + ".png")));
        }
        // Also adds a colour resource; the tests wait for labels drawn with 0xff00ff00, the int
        // form of this hex string.
        keys.resources.add(new TmeResource("key_label_color", "color", "#ff00ff00"));
        KeyboardUtils.setKeys(keys);
    }

    @Test
    public void chosenKeysAreLoadedAndDrawn() throws Exception {
        chooseKeys("btn_keyboard_key_normal", "btn_keyboard_key_func_normal", "sym_keyboard_delete",
                "sym_keyboard_return", "sym_keyboard_search", "sym_keyboard_shift", "sym_keyboard_space");
        // Both conditions must hold on the same draw: more than 30 bitmaps, and the q label in the
        // chosen colour.
        waitFor(() -> {
            RecordingCanvas canvas = draw();
            // every key's background is now one of the loaded images, labels take the chosen colour
            return canvas.bitmaps.size() > 30 && canvas.colors.get(canvas.texts.indexOf("q")) == 0xff00ff00;
        });
    }

    @Test
    public void chosenKeysWithoutSearchImageAreApplied() throws Exception {
        // the app's own key set (keys_resources.json) has no search image either
        chooseKeys("btn_keyboard_key_normal", "btn_keyboard_key_func_normal", "sym_keyboard_delete",
                "sym_keyboard_return", "sym_keyboard_shift", "sym_keyboard_space");
        // Waits on the label colour alone as the sign that the set was applied.
        waitFor(() -> {
            RecordingCanvas canvas = draw();
            return canvas.colors.get(canvas.texts.indexOf("q")) == 0xff00ff00;
        });
        // Applying a set without a search image must leave the most recently created dialog
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLoadShowsToastAndKeepsDefault() throws Exception {
        Background background = new Background();
        // The server serves nothing at this path, so the load is expected to fail.
        background.resources = Arrays.asList(new TmeResource("background", "file", mServer.url("/store/missing")));
        KeyboardUtils.setBackground(background);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mPreview.getResources().getString(R.string.resource_failed_to_download),
                ShadowToast.getTextOfLatestToast());
        // After the failure, the default background of width 8 is still the first bitmap drawn.
        assertEquals(8, draw().bitmaps.get(0).getWidth());
    }

    @Test
    public void previewCanBeDetachedAndAttachedAgain() {
        ViewGroup content = (ViewGroup) mPreview.getParent();
        content.removeView(mPreview);
        // After re-adding, the content must hold exactly two children, so reattaching neither
        // drops nor duplicates the key preview layer.
        content.addView(mPreview);
        // the preview and the one key preview layer
        assertEquals(2, content.getChildCount());
    }
}
