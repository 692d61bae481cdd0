/*
 * Drives the main activity under Robolectric against a local settings server, covering the start
 * page, the three customization steps, back navigation, the lost-connection dialog and the pager's
 * step bookkeeping. Each test gets a fresh server and activity from setUp, and tearDown disposes
 * of both. Helpers find the pager by tag, and its page and item-list fragments by container id.
 * Loading is asynchronous, so toStep1 and next click a button and then poll with waitFor until the
 * expected fragment and list rows exist. next only works once toStep1 has reached step 1.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static com.pelderen.livewallpaper.AppTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.dramerio.settingsserver.SettingsServer;
import com.pelderen.livewallpaper.AppTesting;
import com.pelderen.livewallpaper.ConnectionFailedDialog;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.items.BaseDisplayItemsAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.items.CustomizeItemsFragment;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;
import com.pelderen.livewallpaper.tb_wallpaper.keyboard.KeyboardPreview;
import com.pelderen.livewallpaper.tb_wallpaper.keyboard.KeyboardUtils;
import com.pelderen.livewallpaper.tb_wallpaper.model.Theme;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Keys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
    /**
     * Serves the settings the app loads; tests also use it to build expected URLs.
     */
    private SettingsServer mServer;
    /**
     * Kept so tearDown and the restart test can run the activity's lifecycle down.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        // Started before the activity so the activity's first settings request has a server to
        // reach.
        mServer = SettingsServer.start();
        start();
    }

    private void start() {
        // setup() runs the activity through create, start, resume and visible, so views can be
        // found and clicked at once.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() throws Exception {
        // Only the current controller is destroyed, which after a restart is the one created by
        // the second start().
        mController.pause().stop().destroy();
        mServer.stop();
        AppTesting.forgetPicasso();
    }

    private PagerFragment pager() {
        // Returns null while the start page is still shown, as the first test asserts.
        return (PagerFragment) mActivity.getSupportFragmentManager().findFragmentByTag("PagerFragment");
    }

    private Fragment page() {
        // The page fragment holds the step title, the next button and, on step 3, the promoted
        // list; the item list lives in a separate container.
        return pager().getChildFragmentManager().findFragmentById(R.id.fragment_customize_container);
    }

    private CustomizeItemsFragment items() {
        return (CustomizeItemsFragment) pager().getChildFragmentManager().findFragmentById(R.id.items_container);
    }

    private String title() {
        return ((TextView) page().getView().findViewById(R.id.title)).getText().toString();
    }

    private BaseDisplayItemsAdapter adapter() {
        // The cast relies on the items fragment's root view being the RecyclerView itself.
        return (BaseDisplayItemsAdapter) ((RecyclerView) items().getView()).getAdapter();
    }

    private List<String> itemNames() {
        BaseDisplayItemsAdapter adapter = adapter();
        List<String> names = new ArrayList<>();
        // Names come out in adapter order, so their indexes are adapter positions.
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItem(i).getName());
        return names;
    }

    private ItemHolder holder(String name) {
        RecyclerView recycler = (RecyclerView) items().getView();
        // Returns null when the name is absent or its row is not laid out yet, which is why
        // callers poll it instead of asserting at once.
        return (ItemHolder) recycler.findViewHolderForAdapterPosition(itemNames().indexOf(name));
    }

    /** Continues from the start page and waits for step 1's items from the settings. */
    private void toStep1() throws Exception {
        mActivity.findViewById(R.id.btn_cont).performClick();
        // Waiting for "Background 2", the fourth row, makes sure the store entries from the
        // settings are bound, not just the two built-in rows.
        waitFor(() -> items() instanceof CustomizeBackground && holder("Background 2") != null);
    }

    /**
     * step is a title prefix, and pageClass may match either the page or the item list. For
     * CustomizeKey it also waits for the "Keys 1" row, because that list fills in after the page
     * switches. For example, next("Step 3", OtherApps.class) passes once the title starts with
     * "Step 3" and page() is an OtherApps.
     */
    private void next(String step, Class<?> pageClass) throws Exception {
        page().getView().findViewById(R.id.next_btn).performClick();
        waitFor(() -> title().startsWith(step) && (pageClass.isInstance(page()) || pageClass.isInstance(items()))
                && (pageClass != CustomizeKey.class || holder("Keys 1") != null));
    }

    @Test
    public void startPageShowsThenStep1WithDefaultStoreAndGalleryBackgrounds() throws Exception {
        assertNotNull(mActivity.findViewById(R.id.smiley_loading));
        assertNull(pager());
        // Moves the main looper's clock 5 seconds so the start page gives way to step 1 without a
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> items() instanceof CustomizeBackground && itemNames().contains("Background 1"));
        assertTrue(title().startsWith("Step 1"));
        // Two built-in entries come first, then the store backgrounds from the settings.
        assertEquals(Arrays.asList("Gallery", "Default", "Background 1", "Background 2"), itemNames().subList(0, 4));
        assertTrue(((ViewGroup) mActivity.findViewById(R.id.top_elems)).getChildAt(0) instanceof KeyboardPreview);
    }

    @Test
    public void tappingAStoreBackgroundChangesThePreviewAndIsRemembered() throws Exception {
        toStep1();
        holder("Background 1").view.performClick();
        Background chosen = (Background) adapter().getItem(itemNames().indexOf("Background 1")).getData();
        assertTrue(Theme.getInstance().hasCustomBackgrounds());
        // assertSame: the theme holds the very resources object of the tapped item.
        assertSame(chosen.resources, Theme.getInstance().getBackgroundResources());
        waitFor(() -> holder("Background 1").checked.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, holder("Default").checked.getVisibility());

        next("Step 2", CustomizeKey.class);
        // Going to step 2 and back rebuilds the list, so the visible check proves the choice was
        // kept.
        mActivity.onBackPressed();
        waitFor(() -> items() instanceof CustomizeBackground && holder("Background 1") != null);
        assertEquals(View.VISIBLE, holder("Background 1").checked.getVisibility());
    }

    @Test
    public void nextAfterTheInterstitialShowsStep2WhoseKeysChangeThePreview() throws Exception {
        toStep1();
        next("Step 2", CustomizeKey.class);
        assertEquals(Arrays.asList("Default", "Keys 1", "Keys 2"), itemNames().subList(0, 3));
        holder("Keys 2").view.performClick();
        assertTrue(Theme.getInstance().hasCustomKeys());
        // Position 2 is "Keys 2", following the order asserted just above.
        assertSame(((Keys) adapter().getItem(2).getData()).resources, Theme.getInstance().getKeyResources());
        // The key archive URL is resolved against the test server's address.
        assertEquals(mServer.url("/store/keys2.zip"), Theme.getInstance().getKeyZipUrl());
    }

    @Test
    public void step3ListsThePromotedThemesAndOneOpensWithDownload() throws Exception {
        toStep1();
        next("Step 2", CustomizeKey.class);
        next("Step 3", OtherApps.class);
        final RecyclerView recycler = page().getView().findViewById(R.id.recycler);
        // Three promoted themes are expected, and the first row must be bound before its views are
        // read.
        waitFor(() -> recycler.getAdapter().getItemCount() == 3 && recycler.findViewHolderForAdapterPosition(0) != null);
        NativeViewHolder first = (NativeViewHolder) recycler.findViewHolderForAdapterPosition(0);
        assertEquals("Promoted Theme 1", first.adTitle.getText().toString());
        assertEquals(View.VISIBLE, first.placeHolder.getVisibility());
        // Scrolls so that row 2 gets bound before its title is polled.
        recycler.scrollToPosition(2);
        waitFor(() -> ((NativeViewHolder) recycler.findViewHolderForAdapterPosition(2)).adTitle.getText().toString()
                .equals("Promoted Theme 3"));

        first.placeHolder.performClick();
        waitFor(() -> mActivity.findViewById(R.id.download_theme_btn) != null);
        assertEquals("Promoted Theme 1",
                ((TextView) mActivity.findViewById(R.id.download_theme_text)).getText().toString());
        assertEquals(2, ((SwipeDeck) mActivity.findViewById(R.id.swipe_deck)).getChildCount());
        mActivity.findViewById(R.id.download_theme_btn).performClick();
        // The download button starts a store activity for the promoted theme, read here from the
        // shadow's queue.
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("market://details?id=com.redraw.keyboard.theme.promoted1", store.getDataString());

        // Back first closes the download view and stays on the step 3 page.
        mActivity.onBackPressed();
        waitFor(() -> mActivity.findViewById(R.id.download_theme_btn) == null);
        assertTrue(page() instanceof OtherApps);
    }

    @Test
    public void backWalksTheStepsBack() throws Exception {
        toStep1();
        next("Step 2", CustomizeKey.class);
        next("Step 3", OtherApps.class);
        mActivity.onBackPressed();
        waitFor(() -> title().startsWith("Step 2") && items() instanceof CustomizeKey);
        mActivity.onBackPressed();
        waitFor(() -> title().startsWith("Step 1") && items() instanceof CustomizeBackground);
        // Back from step 1 is the first one that finishes the activity.
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    /** Loses the network, as the system tells it, and returns the dialog that shows. */
    private ConnectionFailedDialog loseNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return (ConnectionFailedDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Does not idle the looper itself; callers poll with waitFor until the dialog closes.
     */
    private void networkBack() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void connectionLostShowsTheDialogAndItsReturnReloadsTheLists() throws Exception {
        toStep1();
        // Keeps the row object so a reload can be detected by identity, since names stay the same.
        DisplayItem before = adapter().getItem(1);
        ConnectionFailedDialog dialog = loseNetwork();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        assertTrue(text.contains(mActivity.getString(R.string.connection_retry_wifi_word)));
        assertTrue(text.contains(mActivity.getString(R.string.connection_retry_data_word)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.retry).getVisibility());

        networkBack();
        // A different object at position 1 shows the list was rebuilt after the network came back.
        waitFor(() -> !dialog.isShowing() && adapter().getItem(1) != before);

        next("Step 2", CustomizeKey.class);
        next("Step 3", OtherApps.class);
        RecyclerView recycler = page().getView().findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 3);
        OtherApps.NativesRecyclerAdapter promotedAdapter = (OtherApps.NativesRecyclerAdapter) recycler.getAdapter();
        // The promoted list is checked the same way: a new object at index 0 means it was
        // reloaded.
        Object promoted = promotedAdapter.getItems().get(0);
        ConnectionFailedDialog stepThreeDialog = loseNetwork();
        assertTrue(stepThreeDialog.isShowing());
        networkBack();
        waitFor(() -> !stepThreeDialog.isShowing() && promotedAdapter.getItems().get(0) != promoted);
    }

    @Test
    public void theDataLinkOpensTheMobileNetworkSettingsWhereTheSettingsAppLacksTheDataUsageScreen() {
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.MobileNetworkSettings");
        IntentFilter filter = new IntentFilter(Settings.ACTION_DATA_ROAMING_SETTINGS);
        // The default category is needed for an implicit startActivity intent to resolve to this
        // filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The fake settings activity only handles the roaming action, so the link has to fall back
        // to it.
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(settings, filter);
        shadowOf(mActivity.getApplication()).checkActivities(true); // starting what no activity takes throws, as on a device
        Spanned text = (Spanned) ((TextView) loseNetwork().findViewById(R.id.text)).getText();
        // The span is looked up at the first character of the data word inside the dialog text.
        int data = text.toString().indexOf(mActivity.getString(R.string.connection_retry_data_word));
        // onClick gets a null view, so the span has to start the activity without using its
        // argument.
        text.getSpans(data, data + 1, ClickableSpan.class)[0].onClick(null);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void pagerKeepsItsPageOrderAndStepBookkeeping() throws Exception {
        toStep1();
        PagerFragment pager = pager();
        // Four pages in natural order, and marking the external app installed does not reorder
        // them.
        assertEquals(Arrays.asList(0, 1, 2, 3), pager.getOrder());
        pager.setIsExternalAppInstalled(true);
        assertEquals(Arrays.asList(0, 1, 2, 3), pager.getOrder());
        assertEquals(4, pager.getNumPages());
        next("Step 2", CustomizeKey.class);
        assertEquals(1, pager.getCurrentPageIdx());
        // Reaching step 2 records a maximum step of 1; going back sets the current step to 0 while
        // the maximum stays at 1.
        assertEquals(1, Utils.getSharedPrefs(mActivity).getInt(BasePagerFragment.PREFERENCE_KEY_MAX_STEP, -1));
        mActivity.onBackPressed();
        waitFor(() -> items() instanceof CustomizeBackground);
        assertEquals(0, Utils.getSharedPrefs(mActivity).getInt(BasePagerFragment.PREFERENCE_KEY_CURRENT_STEP, -1));
        assertEquals(1, Utils.getSharedPrefs(mActivity).getInt(BasePagerFragment.PREFERENCE_KEY_MAX_STEP, -1));
    }

    @Test
    public void canSetDirectlyOnlyIntoThePageOrTheLastDestination() {
        // Local subclass that can set the protected last destination before calling
        // canSetDirectly.
        class Probe extends PagerFragment {
            boolean can(int destination, int last) {
                mLastDestination = last;
                return canSetDirectly(destination);
            }
        }
        Probe probe = new Probe();
        int page = BasePagerFragment.FRAGMENT_DESTINATION_PAGE, elements = BasePagerFragment.FRAGMENT_DESTINATION_ELEMENTS;
        // The page destination is always allowed, while elements are allowed only when the last
        // destination was elements. For example, can(elements, page) is false.
        assertTrue(probe.can(page, -1));
        assertFalse(probe.can(elements, -1));
        assertTrue(probe.can(elements, elements));
        assertTrue(probe.can(page, elements));
        assertFalse(probe.can(elements, page));
    }

    @Test
    public void itemListsAreBuiltFromTheSettings() throws Exception {
        toStep1();
        CustomizeBackground backgrounds = (CustomizeBackground) items();
        CustomSettings settings = mActivity.getCustomSettings();
        assertNotNull(settings);
        // Builds the list directly from the activity's settings, apart from the adapter.
        List<DisplayItem> list = backgrounds.buildItems(settings);
        assertEquals(DisplayItem.Type.ACTION, list.get(0).getType());
        assertEquals(DisplayItem.Type.EMBEDDED, list.get(1).getType());
        assertEquals(DisplayItem.Type.STORE, list.get(2).getType());
        // Position 4 is the first cross-promoted entry, after the action, embedded and store rows.
        assertEquals("Promoted Theme 1", list.get(4).getName());
        assertEquals(DisplayItem.Type.CROSS_PROMO, list.get(4).getType());
        assertEquals(DisplayItem.SubType.POPULAR, list.get(5).getSubType());
        // Without settings, only the two built-in rows are built.
        assertEquals(2, backgrounds.buildItems(null).size());

        next("Step 2", CustomizeKey.class);
        List<DisplayItem> keys = ((CustomizeKey) items()).buildItems(settings);
        // The key list has five entries, with a promoted theme at index 3.
        assertEquals(5, keys.size());
        assertEquals("Promoted Theme 3", keys.get(3).getName());
        assertTrue(keys.get(1).getData() instanceof Keys);
    }

    @Test
    public void aCroppedGalleryBackgroundIsSelectedAndStillOfferedAfterARestart() throws Exception {
        toStep1();
        // The fragment is never attached; only its posting of a selection event is used.
        new CropImageFragment().createAndPostItemSelectEvent("/crops/1", "file:///crops/1/background.9.png");
        // The crop shows up as a second "Gallery" entry at index 2, and Default loses its check.
        waitFor(() -> itemNames().lastIndexOf("Gallery") == 2 && holder("Default").checked.getVisibility() == View.GONE);
        assertEquals("file:///crops/1/background.9.png", KeyboardUtils.getBackground().preview);

        // Destroying the activity and building a new one, with the same server, stands in for an
        // app restart.
        mController.pause().stop().destroy();
        start();
        toStep1();
        assertEquals(2, itemNames().lastIndexOf("Gallery"));
        // After the restart the crop is still offered, but the check is back on Default.
        assertEquals(View.VISIBLE, holder("Default").checked.getVisibility());
    }
}
