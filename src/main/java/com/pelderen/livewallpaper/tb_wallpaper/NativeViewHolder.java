/*
 * Holds one list item's ad views (root, media, icon, title, subtitle, call-to-action button and
 * choices container), plus a loading animation and a placeholder image, all looked up once at
 * construction. The loading animation starts as soon as the holder is built.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.facebook.ads.MediaView;

public class NativeViewHolder extends RecyclerView.ViewHolder {

    public final ViewGroup adRoot;
    public final MediaView adMedia;
    public final ImageView adIcon;
    public final TextView adTitle;
    public final TextView adSubtitle;
    public final Button adCallToAction;
    public final ViewGroup adChoicesContainer;
    public final SmileyLoadingView smileyLoading;
    public final ImageView placeHolder;

    public NativeViewHolder(View itemView) {
        super(itemView);
        // The ad views are looked up inside the ad_content container, so the item layout must
        // contain it. The loading view and the placeholder are looked up in the whole item.
        adRoot = (ViewGroup) itemView.findViewById(R.id.ad_content);
        adMedia = (MediaView) adRoot.findViewById(R.id.tme_fb_native_media);
        adIcon = (ImageView) adRoot.findViewById(R.id.tme_fb_native_icon);
        adTitle = (TextView) adRoot.findViewById(R.id.tme_fb_native_title);
        adSubtitle = (TextView) adRoot.findViewById(R.id.tme_fb_native_subtitle);
        adCallToAction = (Button) adRoot.findViewById(R.id.tme_fb_native_call_to_action);
        adChoicesContainer = (ViewGroup) adRoot.findViewById(R.id.tme_fb_native_ad_choices_container);
        smileyLoading = (SmileyLoadingView) itemView.findViewById(R.id.smiley_loading);
        placeHolder = (ImageView) itemView.findViewById(R.id.placeholder);
        smileyLoading.start();
    }
}
