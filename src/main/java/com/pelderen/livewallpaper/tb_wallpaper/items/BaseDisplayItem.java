/*
 * Abstract list item holding a name, an untyped data object and an auto-click flag. The fields are
 * protected so subclasses can set them, only getters are public, and subclasses must implement
 * bind.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.support.v7.widget.RecyclerView;

public abstract class BaseDisplayItem {

    protected String mName;
    protected Object mData;
    protected boolean mAutoClickOnce;

    public abstract void bind(RecyclerView.ViewHolder holder, int pos);

    public String getName() {
        return mName;
    }

    public Object getData() {
        return mData;
    }

    public boolean getAutoClickOnce() {
        return mAutoClickOnce;
    }
}
