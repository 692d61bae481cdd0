/*
 * Robolectric tests that drive MainActivity, with native graphics, from the start page to the step
 * 1 items and into the StoreFragment stores. Gallery tests fill a fake media provider through
 * addImages and open the Gallery store. They then follow a tap through CropImageFragment to the
 * background folder the crop writes and the theme it selects. Cross-promo tests use the Popular
 * store, fed by the SettingsServer. Helpers look fragments up afresh through the fragment managers
 * and poll with AppTesting.waitFor, since loading and fragment transactions finish on later looper
 * turns.
 */
package com.pelderen.livewallpaper.tb_wallpaper.store;

import static com.pelderen.livewallpaper.AppTesting.check;
import static com.pelderen.livewallpaper.AppTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dramerio.settingsserver.SettingsServer;
import com.pelderen.livewallpaper.AppTesting;
import com.pelderen.livewallpaper.tb_wallpaper.CropImageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.CustomizeBackground;
import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.NativeViewHolder;
import com.pelderen.livewallpaper.tb_wallpaper.PagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedFragment;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.CustomizeItemsFragment;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {
    private SettingsServer mServer;
    private MainActivity mActivity;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        mServer = SettingsServer.start();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        AppTesting.forgetPicasso();
    }

    /** Puts images of the given sizes in the MediaStore, named image1.png, image2.png ... */
    private void addImages(int... widthHeight) {
        // One row per image, holding path, display name and id; the gallery reads this cursor
        // through the provider registered below.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID});
        // Values are read in width, height pairs, so addImages(400, 300, 300, 400) gives image1
        // 400x300 and image2 300x400; halving the length drops an odd trailing value.
        for (int i = 1; i <= widthHeight.length / 2; i++) {
            cursor.addRow(new Object[]{"/sdcard/DCIM/image" + i + ".png", "image" + i + ".png", i});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A real PNG of the requested size is encoded, so decoding and cropping in the app see
            // exactly these dimensions.
            Bitmap.createBitmap(widthHeight[2 * i - 2], widthHeight[2 * i - 1], Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, png);
            // Opening imageUri(i) through the content resolver returns these bytes.
            shadowOf(mActivity.getContentResolver()).registerInputStream(imageUri(i),
                    new ByteArrayInputStream(png.toByteArray()));
        }
        // The provider answers every query on the media authority with the same cursor, whatever
        // the projection or selection.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    private static Uri imageUri(int id) {
        // Appends the numeric id, matching the _ID column; ids start at 1.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
    }

    private CustomizeItemsFragment items() {
        // Finds the pager by tag, then the fragment currently in its items container, which
        // tapStep1 expects to become a CustomizeBackground.
        PagerFragment pager = (PagerFragment) mActivity.getSupportFragmentManager().findFragmentByTag("PagerFragment");
        return (CustomizeItemsFragment) pager.getChildFragmentManager().findFragmentById(R.id.items_container);
    }

    private ItemHolder step1Item(String name) {
        RecyclerView recycler = (RecyclerView) items().getView();
        BaseDisplayItemsAdapter adapter = (BaseDisplayItemsAdapter) recycler.getAdapter();
        // Matches by display name or URL, so an item made from the gallery can be found by its
        // preview file URI. Returns null while no item matches or its row is not bound yet.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DisplayItem item = adapter.getItem(i);
            if (name.equals(item.getName()) || name.equals(item.getUrl())) {
                return (ItemHolder) recycler.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Searches only the activity's top-level fragments; a fragment without a view counts as
        // not shown.
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return type.cast(fragment);
        }
        return null;
    }

    private void tapStep1(String item) throws Exception {
        // From the start page, the continue button leads to the pager first; this click is skipped
        // once the items are already there.
        if (!check(() -> items() != null)) mActivity.findViewById(R.id.btn_cont).performClick();
        // Waits until the background step is in front and the wanted item is bound before clicking
        // it.
        waitFor(() -> items() instanceof CustomizeBackground && step1Item(item) != null);
        step1Item(item).view.performClick();
    }

    /** Taps the step 1 item with the given name and waits for the store it opens. */
    private StoreFragment openStore(String item) throws Exception {
        tapStep1(item);
        waitFor(() -> shown(StoreFragment.class) != null);
        // Looked up again after the wait, because the fragment exists only after the tap's
        // transaction has run.
        return shown(StoreFragment.class);
    }

    private static RecyclerView recycler(StoreFragment store) {
        return (RecyclerView) store.getView().findViewById(R.id.recycler_view_more);
    }

    private static List<Integer> viewTypes(MoreAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }

    /** Opens the gallery, crops the image at position and returns the written background folder. */
    private File crop(int position) throws Exception {
        StoreFragment store = openStore("Gallery");
        // Waits for the row at position to be bound before tapping its image.
        waitFor(() -> recycler(store).findViewHolderForAdapterPosition(position) != null);
        ((MoreAdapter.ViewHolder) recycler(store).findViewHolderForAdapterPosition(position)).image.performClick();
        waitFor(() -> shown(CropImageFragment.class) != null);
        // crop_done finishes the crop; idling the main looper lets the write and the closing
        // transaction run before the folder is read.
        shown(CropImageFragment.class).getView().findViewById(R.id.crop_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The folder name is the hashCode of the image URI string. Positions are 0-based and ids
        // start at 1, so crop(0) refers to image id 1.
        return new File(mActivity.getFilesDir(), "" + imageUri(position + 1).toString().hashCode());
    }

    private static int[] size(File png) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, so the file's width and height come back without building a
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(png), null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void galleryStoreListsTheImagesAndATapOpensTheCropScreen() throws Exception {
        // Two images, named image1.png and image2.png.
        addImages(400, 300, 300, 400);
        StoreFragment store = openStore("Gallery");
        waitFor(() -> recycler(store).findViewHolderForAdapterPosition(1) != null);
        MoreAdapter.ViewHolder second = (MoreAdapter.ViewHolder) recycler(store).findViewHolderForAdapterPosition(1);
        assertEquals(2, recycler(store).getAdapter().getItemCount());
        assertEquals("image1.png", ((MoreAdapter.ViewHolder) recycler(store).findViewHolderForAdapterPosition(0))
                .title.getText().toString());
        assertEquals("image2.png", second.title.getText().toString());

        // Tapping the image in the second row opens the crop screen for that image.
        second.image.performClick();
        waitFor(() -> shown(CropImageFragment.class) != null);
        assertNotNull(shown(CropImageFragment.class).getView().findViewById(R.id.crop_image_view));
    }

    @Test
    public void finishingTheCropWritesTheBackgroundClosesTheStoreAndSelectsIt() throws Exception {
        // The first image is 1600 wide, and the PNG written from it must be no wider than the
        // screen.
        addImages(1600, 1200, 300, 400);
        File folder = crop(0);
        File png = new File(folder, "background.9.png");
        assertTrue(png.isFile());
        assertTrue(size(png)[0] <= Resources.getSystem().getDisplayMetrics().widthPixels);
        String json = new String(Files.readAllBytes(new File(folder, "resources.json").toPath()), "UTF-8");
        // The resources.json next to the PNG must name each of these resource ids.
        for (String id : Arrays.asList("\"background\"", "\"candidate_normal\"", "\"topmenu_centerbtn_text\"")) {
            assertTrue(json, json.contains(id));
        }

        // Finishing the crop closes both the store and the crop screen.
        waitFor(() -> shown(StoreFragment.class) == null && shown(CropImageFragment.class) == null);
        String preview = Uri.fromFile(png).toString();
        // The new step 1 item is found by the file URI of the written PNG; it becomes the checked
        // item and Default becomes unchecked.
        waitFor(() -> step1Item(preview) != null);
        assertEquals(View.VISIBLE, step1Item(preview).checked.getVisibility());
        assertEquals(View.GONE, step1Item("Default").checked.getVisibility());
        // The Theme singleton now points its background at the folder, and its first background
        // resource at the PNG's URI.
        assertEquals(folder.getAbsolutePath(), Theme.getInstance().getBackgroundZipUrl());
        assertEquals(preview, Theme.getInstance().getBackgroundResources().get(0).value);
    }

    @Test
    public void galleryWithNoImagesShowsTheToastAndCloses() throws Exception {
        // No images are added here; opening Gallery must show the toast, after which the store
        // closes and the back stack empties.
        tapStep1("Gallery");
        String toast = mActivity.getString(R.string.toast_unable_to_access_store);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shown(StoreFragment.class) == null && mActivity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void crossPromoStoreListsThePromotedThemesAndATapOpensOne() throws Exception {
        // Popular opens the cross-promo store, whose items come from the settings server.
        StoreFragment store = openStore("Popular");
        waitFor(() -> recycler(store).findViewHolderForAdapterPosition(2) != null);
        // Three promoted themes, all shown as thumbnail rows and titled Promoted Theme 1 to 3.
        assertEquals(Arrays.asList(MoreAdapter.THUMBNAIL, MoreAdapter.THUMBNAIL, MoreAdapter.THUMBNAIL),
                viewTypes(store.mAdapter));
        for (int i = 0; i < 3; i++) {
            assertEquals("Promoted Theme " + (i + 1), ((MoreAdapter.ViewHolder) recycler(store)
                    .findViewHolderForAdapterPosition(i)).title.getText().toString());
        }
        ((MoreAdapter.ViewHolder) recycler(store).findViewHolderForAdapterPosition(1)).image.performClick();
        // Tapping the second thumbnail opens PromotedFragment, which shows that theme's name.
        waitFor(() -> shown(PromotedFragment.class) != null);
        assertEquals("Promoted Theme 2", ((android.widget.TextView) mActivity.findViewById(R.id.download_theme_text))
                .getText().toString());
    }

    @Test
    public void nativeRowsComeEveryTwoLinesAndSpanTheRow() throws Exception {
        // Nine 10x10 images.
        addImages(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        StoreFragment store = openStore("Gallery");
        int g = MoreAdapter.GALLERY, n = MoreAdapter.NATIVE;
        // With two spans, a native row follows every four gallery cells, which is two lines. Nine
        // images give gallery 0 to 3, native 4, gallery 5 to 8, native 9 and the last image at 10.
        // No native row follows the shorter last line.
        assertEquals(Arrays.asList(g, g, g, g, n, g, g, g, g, n, g), viewTypes(store.mAdapter));
        GridLayoutManager grid = (GridLayoutManager) recycler(store).getLayoutManager();
        GridLayoutManager.SpanSizeLookup spans = grid.getSpanSizeLookup();
        assertEquals(2, grid.getSpanCount());
        assertEquals(1, spans.getSpanSize(0));
        // Gallery cells take one span and native rows take both, so a native row fills a whole
        // line.
        assertEquals(2, spans.getSpanSize(4));

        // Waits until the ad view in the native row at position 4 is shown.
        waitFor(() -> ((NativeViewHolder) recycler(store).findViewHolderForAdapterPosition(4)).adRoot.isShown());
        try {
            // setItems must reject an element that is not an item by throwing
            // IllegalArgumentException.
            store.mAdapter.setItems(Arrays.<Object>asList("not an item"));
            throw new AssertionError("accepted a string");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theCropIsResizedToTheScreenWidthOnlyWhenWider() throws Exception {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Image 1 is three screens wide and image 2 half a screen wide; both are as tall as the
        // screen is wide.
        addImages(3 * screenWidth, screenWidth, screenWidth / 2, screenWidth);
        int[] wide = size(new File(crop(0), "background.9.png"));
        // The wide crop is scaled down to exactly the screen width, and its height sets the ratio
        // that the narrow crop is compared with.
        assertEquals(screenWidth, wide[0]);
        float keyboardRatio = (float) screenWidth / wide[1];

        // The first crop must have closed the store before the second crop opens it again.
        waitFor(() -> shown(StoreFragment.class) == null);
        int[] narrow = size(new File(crop(1), "background.9.png"));
        // The narrow crop keeps its half-screen width instead of being scaled up, and its
        // width-to-height ratio must match the first crop's within 0.05.
        assertEquals(screenWidth / 2, narrow[0]);
        assertEquals(keyboardRatio, (float) narrow[0] / narrow[1], 0.05f);
    }

    @Test
    public void aCrossPromoStoreKeepsItsTrackingSourceWhenTheActivityIsRecreated() throws Exception {
        StoreFragment store = openStore("Popular");
        // After recreation, the StoreFragment found in the new activity must carry the same
        // trackingSource and cross-promo offset as the one opened before.
        mActivity = mController.recreate().get();
        waitFor(() -> shown(StoreFragment.class) != null);
        assertEquals(store.trackingSource, shown(StoreFragment.class).trackingSource);
        assertEquals(store.mCrossPromoOffset, shown(StoreFragment.class).mCrossPromoOffset);
    }
}
