/*
 * Shows a list of promoted themes taken from the activity's custom settings, in one column or in
 * two on tablets. Each row shows a native ad, a loading animation or the promoted theme itself.
 * Three flags hold the ad loading state; each state method sets one of them, clears the other two
 * and calls the adapter's refresh. Refresh copies the flags into every row and hands out ads once
 * loading has finished. The adapter listens on the default EventBus from activity creation until
 * the view is destroyed, and each network-connect event rebuilds the rows from the settings.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.LinearLayoutManagerTracker;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class OtherApps extends NavigablePageFragment implements NativeAdsManager.Listener {

    private static final int RECYCLER_AD_COUNT = 10;
    private NativeAdsManager mNativesManager;
    private NativesRecyclerAdapter mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mRecyclerLM;
    private LinearLayoutManagerTracker mRecyclerLMTracker;
    /**
     * Starts true, so rows read as loading until one of the state methods runs; the state methods
     * keep exactly one of the three flags true.
     */
    private boolean mStartedLoading = true;
    private boolean mFinishedLoading = false;
    private boolean mLoadingError = false;
    private MainActivity mActivity;

    /**
     * A successful ad load switches to the finished state, so refresh can assign ads to the rows.
     */
    @Override
    public void onAdsLoaded() {
        onFinishedLoading();
    }

    /**
     * A failed ad load switches to the error state, which makes rows that have a promoted theme
     * show that theme instead of an ad.
     */
    @Override
    public void onAdError(com.facebook.ads.AdError error) {
        onLoadingError();
    }

    /**
     * Display state for one row; loading defaults to true, so a row shown before any refresh would
     * show the loading animation.
     */
    private static class NativeRecyclerItem {
        public NativeAd nativeAd = null;
        public boolean loading = true;
        public boolean error = false;
        public PromotedThemesResponse placeholder;

        public NativeRecyclerItem(PromotedThemesResponse placeholder) {
            this.placeholder = placeholder;
        }
    }

    public interface Listener {
        void onPromoteThemeClicked(PromotedThemesResponse adList, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_apps, container, false);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);

        // The tablet flag gives 2 columns, otherwise 1. GridLayoutManager extends
        // LinearLayoutManager, so the same manager can be stored in mRecyclerLM and handed to the
        // visibility tracker.
        int columnCount = (getContext().getResources().getBoolean(R.bool.is_tablet_device)) ? 2 : 1;
        mRecyclerLM = new GridLayoutManager(inflater.getContext(), columnCount, GridLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(mRecyclerLM);
        initViews(view, false, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity must be set before the adapter is built, because the adapter constructor
        // requests the settings through it.
        mActivity = (MainActivity)getActivity();
        // Runs while mAdapter is still null, so it only sets the flags; the rows the adapter
        // builds later start in the error state and show their promoted theme.
        onLoadingError();
        mAdapter = new NativesRecyclerAdapter();
        mRecycler.setAdapter(mAdapter);
        mRecyclerLMTracker = new LinearLayoutManagerTracker(getActivity(), mRecyclerLM) {
            @Override
            protected String getUniqueHash() {
                return OtherApps.this.getClass().getSimpleName();
            }

            @Override
            protected void onNewAdapterItemIsVisible(int position) {
                try {
                    // The position comes from the tracker; an index outside the current rows
                    // throws, and any exception is swallowed, so a failed lookup only skips that
                    // analytics event.
                    NativeRecyclerItem item = mAdapter.getItems().get(position);
                    Analytics.trackStoreView(OtherApps.this.getClass().getSimpleName(), item.placeholder, position);
                } catch (Exception ignore) {

                }
            }
        };
        // Registered after the adapter exists so that later NetConnectEvent posts reload the
        // promoted themes; the matching unregister is in onDestroyView.
        org.greenrobot.eventbus.EventBus.getDefault().register(mAdapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker is created in onActivityCreated, which the fragment lifecycle runs before
        // onResume.
        mRecyclerLMTracker.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRecyclerLMTracker.onPause();
    }

    private void onStartedLoading() {
        mLoadingError = false;
        mStartedLoading = true;
        mFinishedLoading = false;
        // Before the adapter exists only the flags change; rows built later pick them up through
        // refresh.
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    private void onFinishedLoading() {
        mLoadingError = false;
        mStartedLoading = false;
        mFinishedLoading = true;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    private void onLoadingError() {
        mLoadingError = true;
        mStartedLoading = false;
        mFinishedLoading = false;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    public class NativesRecyclerAdapter extends RecyclerView.Adapter<NativeViewHolder> {

        private View.OnClickListener goToItemListener;
        private final List<NativeRecyclerItem> mItems = new ArrayList<>();

        public NativesRecyclerAdapter() {
            // Loads the rows at once instead of waiting for the first network event.
            onNetConnectEvent(new NetConnectEvent());
        }

        @Subscribe
        public void onNetConnectEvent(NetConnectEvent event) {
            mActivity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
                @Override
                public void onResult(TmeCustomSettings tmeSettings) {
                    // When the cast yields null or there are no promoted themes, the current rows
                    // stay as they are.
                    CustomSettings customSettings = Utils.castOrNull(tmeSettings, CustomSettings.class);
                    if(customSettings != null && customSettings.promotedThemes != null){
                        // A null context means the fragment is no longer attached, so the result
                        // is dropped.
                        if(getContext() != null){
                            //remove previous items to prevent duplication
                        mItems.clear();
                        // One row per promoted theme, in list order; for example, 3 themes give 3
                        // rows, and refresh then sets each row from the current flags.
                        int size = customSettings.promotedThemes.size();
                        for (int i = 0; i < size; i++) {
                            PromotedThemesResponse responseItem = customSettings.promotedThemes.get(i );
                            mItems.add(new NativeRecyclerItem(responseItem));
                        }
                        refresh();
                        notifyDataSetChanged();
                    }
                }
                }
            });
        }

        public void refresh() {
            for (NativeRecyclerItem item : mItems) {
                item.error = mLoadingError;
                item.loading = mStartedLoading;
                item.nativeAd = null;
                // An ad is taken only when loading has finished and the manager holds at least one
                // unique ad, and each row asks for the manager's next ad in turn. In every other
                // state the ad stays cleared, so the row falls back to the loading or placeholder
                // view.
                if (mFinishedLoading && mNativesManager.getUniqueNativeAdCount() > 0) {
                    item.nativeAd = mNativesManager.nextNativeAd();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public NativeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new NativeViewHolder(inflater.inflate(R.layout.view_facebook_native, parent, false));
        }

        @Override
        public void onBindViewHolder(final NativeViewHolder holder, int position) {
            final NativeRecyclerItem item = mItems.get(position);

            // Rows are recycled, so every part is hidden and the animation stopped before one
            // state is shown; a row with no ad, not loading, and without both an error and a
            // placeholder stays blank.
            holder.adRoot.setVisibility(View.GONE); //first hide everything
            holder.smileyLoading.setVisibility(View.GONE);
            holder.placeHolder.setVisibility(View.GONE);
            holder.smileyLoading.stop();
            if (item.nativeAd != null) { //Ad manager has ad.
                final NativeAd nativeAd = item.nativeAd;
                holder.adRoot.setVisibility(View.VISIBLE);
                holder.adChoicesContainer.addView(new com.facebook.ads.AdChoicesView(holder.itemView.getContext(), nativeAd));
                holder.adMedia.setNativeAd(nativeAd);
                holder.adCallToAction.setText(nativeAd.getAdCallToAction());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adSubtitle.setText(nativeAd.getAdSubtitle());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.adIcon);
                // Only the media view and the call-to-action button are registered as clickable
                // parts of the ad.
                nativeAd.registerViewForInteraction(holder.itemView, Arrays.asList(holder.adMedia, holder.adCallToAction));
            } else if (item.loading) { //Ad manager is loading
                holder.smileyLoading.start();
                holder.smileyLoading.setVisibility(View.VISIBLE);
            } else if (item.error && item.placeholder != null) { //Ad manager not loading, and was loading with error before.
                holder.placeHolder.setVisibility(View.VISIBLE);
                holder.adRoot.setVisibility(View.VISIBLE);
                holder.adChoicesContainer.setVisibility(View.INVISIBLE);
                holder.adSubtitle.setVisibility(View.GONE);
                holder.adMedia.setVisibility(View.INVISIBLE);

                goToItemListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it reflects the row's current
                        // place rather than its place when it was bound.
                        mActivity.onOtherAppsThemeClicked(item.placeholder, holder.getAdapterPosition());
                    }


                };

                holder.adCallToAction.setOnClickListener(goToItemListener);
                holder.adCallToAction.setText(R.string.promoted_item_call_to_action);

                holder.placeHolder.setOnClickListener(goToItemListener);
                // Picasso loads the preview image and the icon, showing the shared placeholder
                // drawable until each one arrives.
                Picasso.with(holder.itemView.getContext()).load(item.placeholder.preview_image).placeholder(Utils.getPlaceHolderRes()).into(holder.placeHolder);
                Picasso.with(holder.itemView.getContext()).load(item.placeholder.theme_icon).placeholder(Utils.getPlaceHolderRes()).into(holder.adIcon);
                holder.adTitle.setText(item.placeholder.theme_name);
            }
        }



        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Returns the live list rather than a copy, so the tracker reads the rows as they stand at
         * that moment.
         */
        public List<NativeRecyclerItem> getItems() {
            return mItems;
        }
    }

}
