/*
 * Fragment for choosing the keyboard background from a gallery action, the built-in default,
 * earlier gallery crops, store backgrounds and cross-promo items. Taps on store-type items post an
 * ItemSelectedEvent on EventBus, and this fragment's own subscriber applies it through
 * KeyboardUtils. Crops arrive as events in the PAGE_GALLERY group; they are appended to
 * mGalleryItems and persisted in gallery_backgrounds.json through the EventsCache. On start, the
 * cache replays them, so buildItems lists them again.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;

import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.EventsCache;
import com.pelderen.livewallpaper.tb_wallpaper.items.CustomizeItemsFragment;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.keyboard.KeyboardUtils;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.store.StoreFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Step 1: the keyboard background. The gallery item opens the gallery; the backgrounds cropped from it are
 * kept in an {@link EventsCache}, so they are still offered after a restart.
 */
public class CustomizeBackground extends CustomizeItemsFragment {

    public static final String SELECTED_ITEM_HASH_KEY = "CustomizeBackgroundSelectedItemHash";
    public static final int SELECTED_ITEM_DEFAULT_HASH = 0;

    protected static final String GALLERY_EVENTS_FILE = "gallery_backgrounds.json";

    protected EventsCache mEventsCache;
    protected final List<DisplayItem> mGalleryItems = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cache is built from the app's private files folder before the base setup runs.
        mEventsCache = new EventsCache(new File(getContext().getFilesDir(), GALLERY_EVENTS_FILE));
        super.onActivityCreated(savedInstanceState);
        // Replaying happens after the base setup; each stored crop comes back through
        // onItemSelectedEvent while the cache reports LOADING.
        mEventsCache.loadAndPost(Background.class, CachedEvent.Group.PAGE_GALLERY);
    }

    @Override
    protected String getSelectedItemHashKey() {
        return SELECTED_ITEM_HASH_KEY;
    }

    @Override
    protected int getDefaultItemHash() {
        return SELECTED_ITEM_DEFAULT_HASH;
    }

    @Override
    protected List<DisplayItem> buildItems(CustomSettings settings) {
        // Order is fixed: gallery action, default, crops in arrival order, then store backgrounds;
        // a null settings, storeData or bgList just leaves out the store part before cross-promo
        // items are added with the background offsets.
        List<DisplayItem> items = new ArrayList<>();
        items.add(new DisplayItem().setAction(getString(R.string.item_gallery), DisplayItem.SubType.BACKGROUND,
                android.R.drawable.ic_menu_gallery, false, null));
        items.add(new DisplayItem().setEmbedded(getString(R.string.item_default), DisplayItem.SubType.BACKGROUND,
                R.drawable.background, false, null));
        items.addAll(mGalleryItems);
        if (settings != null && settings.storeData != null && settings.storeData.bgList != null) {
            for (Background background : settings.storeData.bgList) {
                items.add(new DisplayItem().setStore(background.name, background.preview, false, background));
            }
        }
        addCrossPromoItems(items, settings, MainActivity.CROSS_PROMO_OFFSET_FOR_BACKGROUND,
                MainActivity.CROSS_PROMO_OFFSET_FOR_BACKGROUND_POPULAR);
        return items;
    }

    @Override
    protected void onItemClicked(DisplayItem item) {
        // The gallery action only opens the gallery page and is never selected; the default clears
        // the custom background with null.
        switch (item.getType()) {
            case ACTION:
                ((BaseMainActivity) getActivity()).showOnTop(StoreFragment.newGalleryInstance());
                break;
            case EMBEDDED:
                setSelected(item);
                KeyboardUtils.setBackground(null);
                break;
            default:
                setSelected(item);
                // Gallery crops are also store items holding a Background, so tapping one lands
                // here and posts PAGE_START_UP; it is then applied without being added to the list
                // again.
                Background background = (Background) item.getData();
                EventBus.getDefault().post(new ItemSelectedEvent(background.name, background.zipUrl,
                        background.preview, background.resources, background, CachedEvent.Group.PAGE_START_UP));
        }
    }

    /** A background picked here, or cropped from the gallery (also when posted again by the cache). */
    @Subscribe
    public void onItemSelectedEvent(ItemSelectedEvent event) {
        // CustomizeKey receives the same event class, so anything that does not carry a Background
        // is skipped.
        if (!(event.data instanceof Background)) return;
        if (event.group == CachedEvent.Group.PAGE_GALLERY) {
            DisplayItem item = new DisplayItem().setStore(event.name, event.preview, false, event.data);
            mGalleryItems.add(item);
            // The file is saved after every crop, so the list survives a restart even if the page
            // closes right away.
            mEventsCache.add(event);
            mEventsCache.save();
            refreshItems();
            // Replayed crops and crops without autoApply stop here: they are listed but neither
            // selected nor applied, so a restart does not step through every old crop.
            if (!event.autoApply || mEventsCache.getState() == EventsCache.State.LOADING) return;
            setSelected(item);
        }
        // Reached for store picks and for freshly cropped images that apply automatically.
        KeyboardUtils.setBackground((Background) event.data);
    }
}
