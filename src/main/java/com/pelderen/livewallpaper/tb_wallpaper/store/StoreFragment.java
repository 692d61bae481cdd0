/*
 * Shows a grid of either images from the device gallery or cross-promoted themes, with full-width
 * native ad rows mixed in. The factory methods store the store type, offset and tracking source in
 * the arguments, and onCreate reads them back. onCreateView builds a grid with 3 columns on
 * tablets or 2 otherwise. onActivityCreated wires the click listener, runs one load by calling
 * onNetConnectEvent directly, then registers on the EventBus so later connection and crop events
 * reload or close the store. Each load asks the activity for custom settings asynchronously, fills
 * the adapter, then fetches a native ads manager whose listener reports ad state to the adapter;
 * an empty result shows a toast and pops the back stack.
 */
package com.pelderen.livewallpaper.tb_wallpaper.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.NativeAdsManager;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.CustomGridLayoutManager;
import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.base.GridLayoutFragment;
import com.pelderen.livewallpaper.tb_wallpaper.events.CropFinishedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.NetConnectEvent;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class StoreFragment extends GridLayoutFragment {
    /**
     * Argument keys; the arguments bundle is where onCreate reads these values back after the
     * fragment is recreated.
     */
    public static final String ARG_STORE_TYPE = "StoreType";
    public static final String ARG_CROSS_PROMO_OFFSET = "CrossPromoOffset";
    public static final String ARG_TRACKING_SOURCE = "TrackingSource";
    /**
     * Values for ARG_STORE_TYPE, compared against mStoreType when loading and when labelling
     * clicks.
     */
    public static final int STORE_TYPE_GALLERY = 0;
    public static final int STORE_TYPE_CROSS_PROMO = 1;

    protected MoreAdapter mAdapter;
    protected NativeAdsManager mNativesManager;

    /**
     * Shifts which promoted theme the cross-promo grid starts with; 0 means no shift.
     */
    protected int mCrossPromoOffset = 0;
    protected int mStoreType;
    /**
     * Passed to analytics and to goToPromotedItem, and part of getUniqueHash.
     */
    protected String trackingSource;

    MainActivity mMainActivity;

    /**
     * Written when a gallery image is picked for cropping.
     */
    MoreAdapter.GalleryItem mCropGalleryItem;

    /**
     * Only the store type is stored, so onCreate gets offset 0 and a tracking source of
     * "StoreFragment_0".
     */
    public static StoreFragment newGalleryInstance() {
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_TYPE, STORE_TYPE_GALLERY);
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fields are set directly and also put in the arguments, because onCreate overwrites both
     * fields from the arguments.
     */
    public static StoreFragment newCrossPromoInstance(int offset, String trackingSource) {
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_TYPE, STORE_TYPE_CROSS_PROMO);
        StoreFragment fragment = new StoreFragment();
        fragment.mCrossPromoOffset = offset;
        fragment.trackingSource = trackingSource;
        args.putInt(ARG_CROSS_PROMO_OFFSET, offset);
        args.putString(ARG_TRACKING_SOURCE, trackingSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be built by a factory method; without arguments getArguments()
        // returns null and this line throws.
        this.mStoreType = getArguments().getInt(ARG_STORE_TYPE);
        this.mCrossPromoOffset = getArguments().getInt(ARG_CROSS_PROMO_OFFSET);
        // Fallback tracking source is the runtime class name plus the store type, e.g.
        // "StoreFragment_1" for cross promo.
        this.trackingSource = getArguments().getString(ARG_TRACKING_SOURCE, getClass().getSimpleName() + "_" + this.mStoreType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_store, container, false);

        // The same tablet check picks the column count here, in onNetConnectEvent, in
        // loadFromGallery and in StoreSpanSizeLookup, so native rows always span exactly one full
        // row.
        boolean isTablet = this.getContext().getResources().getBoolean(R.bool.is_tablet_device);

        // The field comes from GridLayoutFragment; the next line casts it to GridLayoutManager to
        // install the span lookup.
        this.gridLayoutManager = new CustomGridLayoutManager(getContext(), isTablet ? 3 : 2);
        ((GridLayoutManager) this.gridLayoutManager).setSpanSizeLookup(new StoreSpanSizeLookup());

        // Starts empty; items arrive once the asynchronous settings callback runs.
        mAdapter = new MoreAdapter();

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_more);
        mRecyclerView.setLayoutManager(this.gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter.setOnItemClickListener(new StoreItemClickListener());

        // Cached for gallery clicks, which open the crop screen through it.
        mMainActivity = ((MainActivity) getActivity());

        /* Load the store content right away, then listen for further events */
        this.onNetConnectEvent(new NetConnectEvent());
        // Registered after the first load; onDestroyView unregisters, so events stop reaching this
        // fragment once its view is gone.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNetConnectEvent(NetConnectEvent netConnectEvent) {
        // Runs both from onActivityCreated and from the EventBus, and assumes an attached
        // MainActivity at call time.
        final MainActivity mActivity = (MainActivity) getActivity();
        boolean isTablet = mActivity.getResources().getBoolean(R.bool.is_tablet_device);
        final int spanCount = isTablet ? 3 : 2;

        // The callback below re-reads activity and context because the fragment may have been
        // detached while settings were loading.
        mActivity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings customSettings) {
                /* WARNING: This code is executed asynchronously and may have outdated context when called back! */
                final MainActivity activity = (MainActivity) getActivity();
                Context context = StoreFragment.this.getContext();
                // Continues only when both context and activity are non-null: a null context
                // returns, and a null activity with a live context returns too.
                if (context == null || (activity == null && StoreFragment.this.getContext() != null)) return;

                // settings and data may be null; gallery mode still loads without them, while
                // cross-promo treats a null data as failure.
                CustomSettings settings = Utils.castOrNull(customSettings, CustomSettings.class);
                CustomSettings.StoreData data = settings == null ? null : settings.storeData;

                int storeSize = 0;

                // Gallery content is read synchronously from MediaStore, then ads are fetched; the
                // early return keeps gallery mode out of the cross-promo code below.
                if (StoreFragment.this.mStoreType == STORE_TYPE_GALLERY) {
                    loadFromGallery(settings);
                    activity.getFacebookNativeManager("WpList", new TmeResultCallback<NativeAdsManager>() {
                        @Override
                        public void onResult(NativeAdsManager result) {
                            if (result != null) {
                                StoreFragment.this.mNativesManager = result;
                                mNativesManager.setListener(new FacebookNativesListener(StoreFragment.this));

                                // An already loaded manager with ads is handed to the adapter at
                                // once; otherwise loading starts and FacebookNativesListener
                                // reports the outcome later.
                                if (mNativesManager.isLoaded() && mNativesManager.getUniqueNativeAdCount() != 0) {
                                    mAdapter.onNativesLoadingFinished(mNativesManager);
                                } else {
                                    mNativesManager.loadAds();
                                    mAdapter.onNativesLoadingStarted();
                                }

                            } else {
                                mAdapter.onNativesLoadingError();
                            }
                        }
                    });
                    return;
                } else if (Utils.isOffline(context) || data == null) {
                    showStoreErrorToast();
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) fm.popBackStack();
                    return;
                }

                List<Object> items = new ArrayList<>();
                int idx = 0;

                switch (mStoreType) {
                    case STORE_TYPE_CROSS_PROMO: {
                        // Only cross promo sets a size, so any other type leaves 0 and closes the
                        // store below.
                        storeSize = settings.promotedThemes != null ? settings.promotedThemes.size() : 0;
                        break;
                    }
                }

                if (storeSize == 0) {
                    showStoreErrorToast();
                    getFragmentManager().popBackStack();
                    return;
                }

                for (int i = 0; i < storeSize; i++) {
                    // A native row goes before every spanCount*2-th item, skipping the first: on
                    // phones (2 columns) items 4, 8, 12 each get one, so every two full rows are
                    // followed by an ad row. Its theme is picked round-robin through
                    // promotedThemes using idx.
                    if ((i % (spanCount * 2)) == 0 && i != 0) {
                        PromotedThemesResponse theme = null;

                        if (settings.promotedThemes != null && !settings.promotedThemes.isEmpty()) {
                            theme = settings.promotedThemes.get(idx % settings.promotedThemes.size());
                            idx++;
                        }

                        items.add(new MoreAdapter.NativeItem(theme));
                    }

                    MoreAdapter.PreviewItem item = null;

                    switch (mStoreType) {
                        case STORE_TYPE_GALLERY: {
                            item = new MoreAdapter.PreviewItem("", "", null, null);
                            break;
                        }
                        case STORE_TYPE_CROSS_PROMO: {
                            // Rotates the start by offset times storeSize/6: with 12 themes and
                            // offset 1 the shift is 2, so i=0 shows theme 2 and i=10 wraps to
                            // theme 0. With fewer than 6 themes the shift is 0.
                            int themeIdx = (mCrossPromoOffset * (storeSize / 6) + i) % storeSize;
                            PromotedThemesResponse promotedTheme = settings.promotedThemes.get(themeIdx);
                            item = new MoreAdapter.PreviewItem(promotedTheme.theme_name, promotedTheme.preview_image, null, promotedTheme);
                            break;
                        }
                    }

                    if (item != null) items.add(item);
                }

                // Replaces the whole list, so a repeated NetConnectEvent rebuilds the grid instead
                // of appending.
                mAdapter.setItems(items);
                mAdapter.notifyDataSetChanged();

                // Same native ad setup as the gallery branch, run only after the items are in
                // place.
                activity.getFacebookNativeManager("WpList", new TmeResultCallback<NativeAdsManager>() {
                    @Override
                    public void onResult(NativeAdsManager result) {
                        if (result != null) {
                            StoreFragment.this.mNativesManager = result;
                            mNativesManager.setListener(new FacebookNativesListener(StoreFragment.this));

                            if (mNativesManager.isLoaded() && mNativesManager.getUniqueNativeAdCount() != 0) {
                                mAdapter.onNativesLoadingFinished(mNativesManager);
                            } else {
                                mNativesManager.loadAds();
                                mAdapter.onNativesLoadingStarted();
                            }
                        } else {
                            mAdapter.onNativesLoadingError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds GalleryItems from every image row in MediaStore, ordered by _ID, and inserts native
     * rows at the same cadence as the cross-promo grid.
     */
    private void loadFromGallery(CustomSettings settings) {
        List<Object> items = new ArrayList<>();
        Context context = this.getContext();

        boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet_device);
        final int spanCount = isTablet ? 3 : 2;

        int totalWallpapers = 0;
        int idx = 0;

        /* Select all Images from Gallery with their file paths, display names and IDs */
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media._ID
        };
        // The query can return null; totalWallpapers then stays 0 and the error path runs.
        Cursor mediaCursor = context.getContentResolver().query(contentUri, projection, null, null, MediaStore.Images.Media._ID);

        if (mediaCursor != null) {
            /* Lookup columns and save indexes */
            int idIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dataIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

            /* Read rows from Gallery */
            totalWallpapers = mediaCursor.getCount();

            for (int i = 0; i < totalWallpapers; i++) {
                // Rows are visited by absolute position; the column indexes found above are reused
                // for each row.
                mediaCursor.moveToPosition(i);

                int id = mediaCursor.getInt(idIndex);
                String displayName = mediaCursor.getString(nameIndex);
                String url = mediaCursor.getString(dataIndex);

                MoreAdapter.GalleryItem item = new MoreAdapter.GalleryItem(displayName, url, id);

                // Without settings no native rows are added, and unlike cross promo a row is added
                // only when a theme was found.
                if (settings != null && (i % (spanCount * 2)) == 0 && i != 0) {
                    PromotedThemesResponse theme = null;

                    if (settings.promotedThemes != null && !settings.promotedThemes.isEmpty()) {
                        theme = settings.promotedThemes.get(idx % settings.promotedThemes.size());
                        idx++;
                    }

                    if (theme != null) {
                        items.add(new MoreAdapter.NativeItem(theme));
                    }
                }

                items.add(item);
            }
            // Closed once all rows are copied, before the adapter is touched.
            mediaCursor.close();
        }

        // Covers both a null cursor and an empty gallery.
        if (totalWallpapers == 0) {
            showStoreErrorToast();
            getFragmentManager().popBackStack();
        } else {
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onCropFinishedEvent(CropFinishedEvent event) {
        // Finishing a crop leaves the store.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    protected void showStoreErrorToast() {
        Context context = getContext();
        // Skipped when the fragment is already detached, which the asynchronous callers can hit.
        if (context != null) {
            Toast.makeText(context, R.string.toast_unable_to_access_store, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected String getUniqueHash() {
        // Instances with different tracking sources get different hashes even though the class is
        // the same.
        return getClass().getName() + "_" + this.trackingSource;
    }

    @Override
    protected void onNewAdapterItemIsVisible(int position) {
        // Items that aren't PreviewItems fail the cast and the empty catch skips them, so gallery
        // and native rows are not tracked.
        try {
            MoreAdapter.PreviewItem item = (MoreAdapter.PreviewItem) mAdapter.getItems().get(position);
            PromotedThemesResponse promotedTheme = (PromotedThemesResponse) item.data;
            Analytics.trackStoreView(this.trackingSource, promotedTheme, position);
        } catch (Exception e) {
        }
    }

    /**
     * Static and holding only a weak reference, so the ads manager does not keep a destroyed
     * fragment alive; callbacks after collection are ignored.
     */
    protected static class FacebookNativesListener implements NativeAdsManager.Listener {
        private final WeakReference<StoreFragment> mFragmentRef;

        public FacebookNativesListener(StoreFragment fragment) {
            this.mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onAdsLoaded() {
            StoreFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                // Reports the manager last stored in the fragment, which is the one this listener
                // was set on.
                fragment.mAdapter.onNativesLoadingFinished(fragment.mNativesManager);
            }
        }

        @Override
        public void onAdError(com.facebook.ads.AdError error) {
            StoreFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.mAdapter.onNativesLoadingError();
            }
        }
    }

    /**
     * Routes grid clicks: promoted themes open in the activity, gallery images open the crop
     * screen, and other clicks close the store.
     */
    private class StoreItemClickListener implements MoreAdapter.OnItemClickedListener {

        @Override
        public void onPromotedThemeClicked(PromotedThemesResponse promotedTheme, int position) {
            // The label passed to goToPromotedItem depends only on the store type.
            String themeName;
            switch (mStoreType) {
                case STORE_TYPE_GALLERY:
                    themeName = String.format("Store (%s)", "Gallery");
                    break;
                case STORE_TYPE_CROSS_PROMO:
                    themeName = String.format("Store (%s)", "Cross promo");
                    break;
                default:
                    themeName = String.format("Store (%s)", "Unknown");
            }
            ((MainActivity) getActivity()).goToPromotedItem(promotedTheme, themeName, position);
        }

        @Override
        public void onItemClick(int viewType, Object data, RecyclerView.ViewHolder holder) {
            // Stays true for native rows and for thumbnails without a promoted theme, so those
            // clicks pop the store.
            boolean closeStore = true;

            switch (viewType) {
                case MoreAdapter.THUMBNAIL: {
                    MoreAdapter.PreviewItem item = (MoreAdapter.PreviewItem) data;
                    if (item.data instanceof PromotedThemesResponse) {
                        PromotedThemesResponse promotedTheme = (PromotedThemesResponse) item.data;
                        MainActivity activity = (MainActivity) getActivity();
                        closeStore = false;
                        // Uses the holder's current adapter position, which counts native rows
                        // too.
                        activity.goToPromotedItem(promotedTheme, trackingSource, holder.getAdapterPosition());
                    }

                    break;
                }
                case MoreAdapter.NATIVE: {
                    break;
                }
                case MoreAdapter.GALLERY: {
                    MoreAdapter.GalleryItem galleryItem = (MoreAdapter.GalleryItem) data;
                    // The URL is the file path from the DATA column, passed on as a string.
                    Uri url = Uri.parse(galleryItem.url);
                    closeStore = false;

                    /* Keep track of the GalleryItem selected for cropping */
                    mCropGalleryItem = galleryItem;

                    if (mMainActivity != null) {
                        mMainActivity.onShowCropImage(url.toString());
                    }

                    /* Event tracking */
                    Analytics.tagEvent(Analytics.Event.SELECT_FROM_GALLERY);

                    break;
                }
            }

            // Popped through the activity's support manager, the same one onCropFinishedEvent
            // uses.
            if (closeStore) getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private class StoreSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            // Re-read on every call; it must match the column count chosen in onCreateView.
            boolean isTablet = StoreFragment.this.getContext().getResources().getBoolean(R.bool.is_tablet_device);

            /* Native items span the whole row, all other items take one cell */
            switch (mAdapter.getItemViewType(position)) {
                case MoreAdapter.THUMBNAIL:
                case MoreAdapter.GALLERY:
                    return 1;
                case MoreAdapter.NATIVE:
                    // Same value as the grid's span count, so a native item fills its row.
                    return isTablet ? 3 : 2;
                default:
                    // Any view type the grid does not know is reported with its position.
                    throw new IllegalStateException("at pos " + position);
            }
        }
    }
}
