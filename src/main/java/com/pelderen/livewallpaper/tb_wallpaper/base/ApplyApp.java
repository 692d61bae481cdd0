package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelderen.livewallpaper.tb_wallpaper.NavigablePageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.PreferredAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * The last step page: its title, the previous-step button and the button that applies the theme.
 * Subclasses register on the EventBus; a tap on a preferred keyboard row comes in as itemClicked(position).
 */
public abstract class ApplyApp extends NavigablePageFragment {

    protected Button applyBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply, container, false);
        // applyBtn is only set here, so subclasses can use it only after onCreateView.
        applyBtn = (Button) view.findViewById(R.id.apply_btn);
        initViews(view, false, false);
        return view;
    }

    public abstract void applyTheme();

    protected abstract void itemClicked(int position);

    /**
     * Delivered only while the subclass is registered on the EventBus, and by default on the
     * posting thread.
     */
    @Subscribe
    public void onPreferredItemClicked(PreferredAdapter.ItemClickedEvent event) {
        itemClicked(event.position);
    }
}
