/*
 * Fragment for choosing the keyboard's key look from the default keys, store key sets and
 * cross-promo items. A tap selects the item; the default clears custom keys, while a store set is
 * posted as an ItemSelectedEvent on EventBus. This fragment's subscriber then hands the set to
 * KeyboardUtils. Unlike the background step, this page has no gallery and keeps no cache of its
 * own.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.items.CustomizeItemsFragment;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.keyboard.KeyboardUtils;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Keys;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Step 2: the keys.
 */
public class CustomizeKey extends CustomizeItemsFragment {

    public static final String SELECTED_ITEM_HASH_KEY = "CustomizeKeySelectedItemHash";
    public static final int SELECTED_ITEM_DEFAULT_HASH = 0;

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
        List<DisplayItem> items = new ArrayList<>();
        // Looks up the default key drawable by the name stored in the tme_key_normal string;
        // getIdentifier returns 0 when this package has no drawable of that name.
        int defaultKey = getResources().getIdentifier(getString(R.string.tme_key_normal), "drawable",
                getContext().getPackageName());
        items.add(new DisplayItem().setEmbedded(getString(R.string.item_default), DisplayItem.SubType.KEY,
                defaultKey, false, null));
        // A null settings, storeData or keyList leaves only the default before the cross-promo
        // items, which are placed with the key offsets.
        if (settings != null && settings.storeData != null && settings.storeData.keyList != null) {
            for (Keys keys : settings.storeData.keyList) {
                items.add(new DisplayItem().setStore(keys.name, keys.preview, false, keys));
            }
        }
        addCrossPromoItems(items, settings, MainActivity.CROSS_PROMO_OFFSET_FOR_KEY,
                MainActivity.CROSS_PROMO_OFFSET_FOR_KEY_POPULAR);
        return items;
    }

    @Override
    protected void onItemClicked(DisplayItem item) {
        // This page has no action item, so every tapped item is marked selected before it is
        // applied.
        setSelected(item);
        if (item.getType() == DisplayItem.Type.EMBEDDED) {
            KeyboardUtils.setKeys(null);
        } else {
            // Store items carry their Keys object as data, set in buildItems.
            Keys keys = (Keys) item.getData();
            // The event goes out in the PAGE_START_UP group, and onItemSelectedEvent applies it
            // whatever the group.
            EventBus.getDefault().post(new ItemSelectedEvent(keys.name, keys.zipUrl, keys.preview, keys.resources,
                    keys, CachedEvent.Group.PAGE_START_UP));
        }
    }

    @Subscribe
    public void onItemSelectedEvent(ItemSelectedEvent event) {
        // Background events share this event class, so only events carrying Keys are applied.
        if (event.data instanceof Keys) {
            KeyboardUtils.setKeys((Keys) event.data);
        }
    }
}
