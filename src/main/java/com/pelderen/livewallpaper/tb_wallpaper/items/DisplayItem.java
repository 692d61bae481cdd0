/*
 * Models one entry in a RecyclerView list as one of four kinds. Action and embedded entries show a
 * drawable resource, while store and cross-promo entries show an image from a url. The setters
 * fill in the fields, and bind copies them into an ItemHolder, loading the image with Picasso. If
 * asked, bind also clicks the item once after its first layout.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.Utils;

public class DisplayItem extends BaseDisplayItem {

    public enum Type {
        ACTION,
        EMBEDDED,
        STORE,
        CROSS_PROMO
    };

    public enum SubType {
        POPULAR,
        BACKGROUND,
        KEY
    };

    /**
     * mSubType is null and mResId is 0 for store and cross-promo items; mUrl is null for action
     * and embedded items.
     */
    protected Type mType;
    protected SubType mSubType;
    protected int mResId;
    protected String mUrl;

    public Type getType() {
        return mType;
    }

    public SubType getSubType() {
        return mSubType;
    }

    public int getResId() {
        return mResId;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Each setter assigns every field, so calling one on an existing item switches its kind with
     * nothing left over.
     */
    public DisplayItem setAction(String name, SubType subType, int resId, boolean autoClickOnce, Object data) {
        mName = name;
        mType = Type.ACTION;
        mSubType = subType;
        mResId = resId;
        mUrl = null;
        mAutoClickOnce = autoClickOnce;
        mData = data;
        return this;
    }

    /**
     * Calls setAction and then overrides the type, so an embedded item keeps its sub-type and
     * resource id and has no url.
     */
    public DisplayItem setEmbedded(String name, SubType subType, int resId, boolean autoClickOnce, Object data) {
        setAction(name, subType, resId, autoClickOnce, data);
        mType = Type.EMBEDDED;
        return this;
    }

    public DisplayItem setStore(String name, String url, boolean autoClickOnce, Object data) {
        mName = name;
        mType = Type.STORE;
        mSubType = null;
        mResId = 0;
        mUrl = url;
        mAutoClickOnce = autoClickOnce;
        mData = data;
        return this;
    }

    public DisplayItem setCrossPromo(String name, String url, boolean autoClickOnce, Object data) {
        setStore(name, url, autoClickOnce, data);
        mType = Type.CROSS_PROMO;
        return this;
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, int pos) {
        final ItemHolder holder = (ItemHolder) viewHolder;
        holder.text.setText(getName());
        holder.background.setVisibility(View.GONE);

        // Only cross-promo items show the Google Play badge.
        holder.googlePlay.setVisibility(getType() == Type.CROSS_PROMO ? View.VISIBLE : View.GONE);

        switch (getType()) {
            case ACTION:
            case EMBEDDED:
                Picasso.with(holder.image.getContext())
                        .load(getResId())
                        .placeholder(Utils.getPlaceHolderRes())
                        .into(holder.image);
                break;

            case STORE:
            case CROSS_PROMO:
                Picasso.with(holder.image.getContext())
                        .load(getUrl())
                        .placeholder(Utils.getPlaceHolderRes())
                        .into(holder.image);
                break;
        }

        if (mAutoClickOnce) {
            // click the item once, as soon as it has been laid out
            holder.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing itself first limits the listener to one layout pass. The flag is
                    // checked again because a listener added by an earlier bind of the same item
                    // may already have clicked.
                    holder.view.removeOnLayoutChangeListener(this);
                    if (mAutoClickOnce) {
                        holder.view.callOnClick();
                    }
                    // Clearing the flag stops later binds from adding another listener, so the
                    // click happens once per item, not once per bind.
                    mAutoClickOnce = false;
                }
            });
        }
    }
}
