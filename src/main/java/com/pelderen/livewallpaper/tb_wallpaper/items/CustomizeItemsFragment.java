/*
 * Builds a grid of display items for a customize step and keeps it in step with the remote custom
 * settings. The views are made in onCreateView. Once the activity exists, the fragment registers
 * on the EventBus and asks BaseMainActivity for settings, and every NetConnectEvent repeats that
 * request. Each answer is stored in mSettings and passed to the subclass's buildItems, whose list
 * replaces the adapter's items. The selected item's hash lives in shared preferences under the
 * subclass's key; binding compares each item against it to show the check mark, and taps are
 * routed to cross-promo, the popular store page or the subclass.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.store.StoreFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * A customize step's grid of items (the embedded default, the store items of the settings, cross-promo items),
 * shown in the preview's items container. The tapped item is marked and remembered by its hash.
 */
public abstract class CustomizeItemsFragment extends Fragment {

    /**
     * Created in onCreateView together with mAdapter.
     */
    protected RecyclerView mRecycler;
    protected BaseDisplayItemsAdapter mAdapter;
    /**
     * Replaced on every settings answer that arrives while the view exists; it stays null until
     * the first such answer.
     */
    protected CustomSettings mSettings;

    /** Shared preferences key of the selected item's hash. */
    protected abstract String getSelectedItemHashKey();

    /** Hash of the embedded default item. */
    protected abstract int getDefaultItemHash();

    /** The items to show; settings is null while they can't be had. */
    protected abstract List<DisplayItem> buildItems(CustomSettings settings);

    /** A tap on an item that is not a cross-promo one. */
    protected abstract void onItemClicked(DisplayItem item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Four columns where the is_tablet_device resource is true, three otherwise.
        int columns = getResources().getBoolean(R.bool.is_tablet_device) ? 4 : 3;
        mRecycler = new RecyclerView(inflater.getContext());
        mRecycler.setLayoutManager(new GridLayoutManager(inflater.getContext(), columns));
        mRecycler.setNestedScrollingEnabled(false);
        mAdapter = new ItemsAdapter();
        mRecycler.setAdapter(mAdapter);
        return mRecycler;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregistering in onDestroyView. The direct call makes
        // the first settings request without waiting for a connectivity event.
        EventBus.getDefault().register(this);
        onNetConnectEvent(new NetConnectEvent());
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onNetConnectEvent(NetConnectEvent event) {
        ((BaseMainActivity) getActivity()).getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                // The answer comes back asynchronously and may arrive after the view is gone; it
                // is then dropped, so the adapter of a destroyed view is never refreshed.
                if (getView() == null) return;
                mSettings = Utils.castOrNull(result, CustomSettings.class);
                refreshItems();
            }
        });
    }

    protected void refreshItems() {
        // The whole list is rebuilt by the subclass from the current settings, which may still be
        // null.
        mAdapter.setItems(buildItems(mSettings));
    }

    /** Adds the promoted theme at offset, and the "popular" item opening the promoted themes from popularOffset. */
    protected void addCrossPromoItems(List<DisplayItem> items, CustomSettings settings, int offset, int popularOffset) {
        // Without promoted themes neither item is added, not even the popular one.
        if (settings == null || settings.promotedThemes == null || settings.promotedThemes.isEmpty()) return;
        // The offset wraps around the theme list: with 3 themes, offset 4 picks index 1.
        PromotedThemesResponse theme = settings.promotedThemes.get(offset % settings.promotedThemes.size());
        items.add(new DisplayItem().setCrossPromo(theme.theme_name, theme.preview_image, false, theme));
        // The popular item carries popularOffset as its data; onAnyItemClicked unboxes it as an
        // Integer for StoreFragment.newCrossPromoInstance.
        items.add(new DisplayItem().setAction(getString(R.string.item_popular), DisplayItem.SubType.POPULAR,
                android.R.drawable.star_big_on, false, popularOffset));
    }

    public int getItemHash(DisplayItem item) {
        // The embedded item gets the default hash, the same value getSelectedItemHash falls back
        // to, so it counts as selected until another hash is stored. Other items hash name and url
        // joined, so name "ab" with url "c" collides with name "a" with url "bc".
        return item.getType() == DisplayItem.Type.EMBEDDED ? getDefaultItemHash()
                : (item.getName() + item.getUrl()).hashCode();
    }

    public int getSelectedItemHash() {
        // Read from preferences on every call, and onBindViewHolder calls it once per bound item.
        return Utils.getSharedPrefs(getContext()).getInt(getSelectedItemHashKey(), getDefaultItemHash());
    }

    /** Marks the item as the selected one. */
    protected void setSelected(DisplayItem item) {
        // apply updates the in-memory preferences at once, so the rebind below already sees the
        // new hash. notifyDataSetChanged rebinds every holder, which hides the old check mark and
        // shows the new one.
        Utils.getSharedPrefs(getContext()).edit().putInt(getSelectedItemHashKey(), getItemHash(item)).apply();
        mAdapter.notifyDataSetChanged();
    }

    protected void onAnyItemClicked(DisplayItem item, int position) {
        BaseMainActivity activity = (BaseMainActivity) getActivity();
        // The concrete subclass's simple name is passed on as the source of the click.
        String from = getClass().getSimpleName();
        if (item.getType() == DisplayItem.Type.CROSS_PROMO) {
            // Cross-promo items carry the PromotedThemesResponse that addCrossPromoItems stored as
            // their data.
            activity.goToPromotedItem((PromotedThemesResponse) item.getData(), from, position);
        } else if (item.getSubType() == DisplayItem.SubType.POPULAR) {
            activity.showOnTop(StoreFragment.newCrossPromoInstance((Integer) item.getData(), from));
        } else {
            // Every other item, including action items of other subtypes, goes to the subclass.
            onItemClicked(item);
        }
    }

    protected class ItemsAdapter extends BaseDisplayItemsAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            final ItemHolder holder = (ItemHolder) viewHolder;
            final DisplayItem item = getItem(position);
            // Only embedded and store items can show the check mark; cross-promo and action items
            // never do, even if their hash equals the stored one.
            boolean selectable = item.getType() == DisplayItem.Type.EMBEDDED || item.getType() == DisplayItem.Type.STORE;
            holder.checked.setVisibility(selectable && getItemHash(item) == getSelectedItemHash() ? View.VISIBLE : View.GONE);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.viewClickAnimation.start();
                    // The position is read when the click happens, not when the item was bound,
                    // because the item may have moved in between.
                    onAnyItemClicked(item, holder.getAdapterPosition());
                }
            });
        }
    }
}
