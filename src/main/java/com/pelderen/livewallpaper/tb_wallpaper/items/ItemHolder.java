/*
 * View holder for a card row that looks up the card's text, image, Play and ad indicator views
 * once, so binding code can reach them through public fields. It also prepares a 200 ms flip
 * animation for the whole card and can show the ad icon with a long spin.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.livewallpaper.tb_wallpaper.R;

public class ItemHolder extends RecyclerView.ViewHolder {

    public Animator viewClickAnimation;
    public Animator imageAnimation;
    public View view;
    public TextView text;
    public ImageView image;
    public ImageView background;
    public ImageView checked;
    public View googlePlay;
    public View adIcon;

    public ItemHolder(View view) {
        super(view);

        this.view = view;
        this.text = (TextView) view.findViewById(R.id.card_text);
        this.background = (ImageView) view.findViewById(R.id.background);
        this.image = (ImageView) view.findViewById(R.id.card_image);
        this.checked = (ImageView) view.findViewById(R.id.checked);
        this.googlePlay = view.findViewById(R.id.google_play);
        this.adIcon = view.findViewById(R.id.ads_icon);

        // Created once per holder but not started here; it turns the card one full revolution
        // around its vertical axis.
        viewClickAnimation = ObjectAnimator.ofFloat(this.view, View.ROTATION_Y, 0f, 360f);
        viewClickAnimation.setDuration(200);
        viewClickAnimation.setInterpolator(new DecelerateInterpolator());
    }

    public void showAdIcon(boolean visible) {
        if (visible) {
            // Each call builds and starts a fresh animator: 360 × 8 = 2880 degrees, eight turns
            // over 16000 ms, fast at first and slowing to a stop.
            Animator animator = ObjectAnimator.ofFloat(adIcon, View.ROTATION, 0f, 360f * 8);
            animator.setDuration(16000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        // Hidden icons use GONE, so they take no layout space.
        adIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
