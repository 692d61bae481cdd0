/*
 * RecyclerView adapter that keeps an ordered list of DisplayItem entries and shows each one in a
 * card inflated from card_holder, wrapped in an ItemHolder. Every mutator changes the list and
 * then calls notifyDataSetChanged, so all rows are rebound rather than animating single changes.
 * Binding is delegated to each item's own bind method.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class BaseDisplayItemsAdapter extends RecyclerView.Adapter {

    protected List<DisplayItem> mDisplayItems = new ArrayList<>();

    /**
     * Keeps the caller's list by reference, so later changes the caller makes appear here without
     * a notification, and addItem or removeItem modify that same list.
     */
    public void setItems(List<DisplayItem> items) {
        mDisplayItems = items;
        notifyDataSetChanged();
    }

    public void addItem(DisplayItem item) {
        mDisplayItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * pos must lie in 0..size, and an index outside that range throws from List.add.
     */
    public void addItem(int pos, DisplayItem item) {
        mDisplayItems.add(pos, item);
        notifyDataSetChanged();
    }

    public void removeItem(int pos) {
        mDisplayItems.remove(pos);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        mDisplayItems.clear();
        notifyDataSetChanged();
    }

    /**
     * viewType is ignored, so every row gets the same card layout, inflated without attaching so
     * RecyclerView can add it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_holder, parent, false);
        return new ItemHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItem(position).bind(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDisplayItems.size();
    }

    public DisplayItem getItem(int position) {
        return mDisplayItems.get(position);
    }

}
