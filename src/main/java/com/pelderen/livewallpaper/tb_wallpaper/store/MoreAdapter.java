/*
 * Feeds a RecyclerView a mixed list of gallery images, remote previews and native-ad slots, and
 * picks each row's view type from the item's class. setItems fills the list, getItemViewType
 * classifies each position, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * sends each kind to its own bind method. Gallery thumbnails load through an AsyncThumbnail task
 * and previews through Picasso. The pending task or Target is kept in the image view's tag so a
 * recycled or rebound row can cancel it. Native slots change state only through the onNatives
 * methods, which update every NativeItem together and refresh just those rows.
 */
package com.pelderen.livewallpaper.tb_wallpaper.store;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.NativeViewHolder;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values serve both as RecyclerView view types and as the type passed to
     * OnItemClickedListener.onItemClick.
     */
    public static final int THUMBNAIL = 0;
    public static final int NATIVE = 1;
    public static final int GALLERY = 2;

    /**
     * Holds only GalleryItem, PreviewItem and NativeItem objects when filled through setItems.
     * getItemViewType treats any other object as NATIVE.
     */
    private final List<Object> mItems = new ArrayList<>();
    private OnItemClickedListener mOnItemClickListener = null;

    /**
     * Returns the live list, not a copy. Changes made through it skip the type check in setItems
     * and need their own notify call.
     */
    public List<Object> getItems() {
        return mItems;
    }

    public void setItems(List<Object> items) {
        // Because the list is cleared first, an invalid element throws after the earlier valid
        // ones were added, and notifyDataSetChanged is then never reached. A null argument leaves
        // the list empty.
        this.mItems.clear();

        if (items != null) {
            for (Object m : items) {
                if (m instanceof GalleryItem || m instanceof PreviewItem || m instanceof NativeItem) {
                    this.mItems.add(m);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * These three entry points map the ad load lifecycle onto NativeItem flags. Started sets
     * loading, error sets error, and finished clears both and hands out ads from the manager.
     */
    public void onNativesLoadingStarted() {
        onNativesStateChanged(null, true, false);
    }

    public void onNativesLoadingError() {
        onNativesStateChanged(null, false, true);
    }

    public void onNativesLoadingFinished(NativeAdsManager manager) {
        onNativesStateChanged(manager, false, false);
    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case THUMBNAIL:
            // Both thumbnail kinds share one card layout and one holder class; only their binding
            // differs.
            case GALLERY: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_more_screen, parent, false);
                return new ViewHolder(view);
            }
            case NATIVE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_facebook_native, parent, false);
                return new NativeViewHolder(view);
            }
        }
        // Reached only for a view type outside the three constants.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on the class-based choice in getItemViewType, so each item reaches the
        // bind method for its own class.
        switch (getItemViewType(position)) {
            case GALLERY:
                bindThumbnailViewHolder((ViewHolder) holder, (GalleryItem) mItems.get(position));
                break;
            case THUMBNAIL:
                bindThumbnailViewHolder((ViewHolder) holder, (PreviewItem) mItems.get(position));
                break;
            case NATIVE:
                bindNativeViewHolder((NativeViewHolder) holder, (NativeItem) mItems.get(position));
                break;
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Once the item has been removed, the position is NO_POSITION and cleanup is skipped.
        final int position = holder.getAdapterPosition();
        if (RecyclerView.NO_POSITION == position) {
            return;
        }
        // Only gallery rows have their work cancelled here. Their AsyncThumbnail is cancelled with
        // interruption and the image is cleared, so the reused holder starts without the old
        // picture.
        switch (getItemViewType(position)) {
            case GALLERY:
                ImageView imageView = ((ViewHolder) holder).image;
                Object o = imageView.getTag();
                if (o instanceof AsyncThumbnail) {
                    ((AsyncThumbnail) o).cancel(true);
                    imageView.setTag(null);
                }
                imageView.setImageDrawable(null);
                break;
        }
    }

    private void bindThumbnailViewHolder(final ViewHolder holder, final GalleryItem item) {

        holder.title.setText(item.title);

        // Logs the same content URI string that GalleryItem stores in url.
        Log.i("MoreAdapter", Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.mediaStoreId + "").toString());

        // The task goes into the tag so onViewRecycled can find it and cancel it.
        AsyncThumbnail task = new AsyncThumbnail(holder.image);
        task.execute(item.mediaStoreId);
        holder.image.setTag(task);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reports GALLERY together with the bound item and the holder, so the listener
                    // can tell the two thumbnail kinds apart.
                    mOnItemClickListener.onItemClick(GALLERY, item, holder);
                }
            }
        });
    }

    private void bindThumbnailViewHolder(final ViewHolder holder, final PreviewItem item) {

        holder.title.setText(item.title);

        // The preview goes into the image content. A background URL, if there is one, is loaded
        // separately into the view background below.
        Picasso.with(holder.itemView.getContext())
                .load(item.previewUrl)
                .fit()
                .centerCrop()
                .placeholder(Utils.getPlaceHolderRes())
                .into(holder.image);


        // Cancelling here stops the earlier item's background from landing on this row after it
        // has been rebound.
        if (holder.image.getTag() instanceof Target) { // the holder's earlier item is still loading
            Picasso.with(holder.itemView.getContext()).cancelRequest((Target) holder.image.getTag());
        }
        if (item.backgroundUrl == null) {
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable. Clearing it removes a background left by the previous item.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.image.setBackgroundDrawable(null);
            } else {
                holder.image.setBackground(null);
            }

        } else {
            // FIT_CENTER keeps the whole preview visible over the loaded background.
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Drawable drawable = new BitmapDrawable(holder.image.getResources(), bitmap);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        holder.image.setBackgroundDrawable(drawable);
                    } else {
                        holder.image.setBackground(drawable);
                    }
                    // Clearing the tag on success or on failure marks the load as finished, so the
                    // next bind has nothing to cancel.
                    holder.image.setTag(null);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    holder.image.setTag(null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // keeps a strong reference so the target is not collected before loading
            holder.image.setTag(target);

            Picasso.with(holder.itemView.getContext())
                    .load(item.backgroundUrl)
                    .placeholder(Utils.getPlaceHolderRes())
                    .into(target);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(THUMBNAIL, item, holder);
                }
            }
        });
    }

    private void bindNativeViewHolder(final NativeViewHolder holder, final NativeItem item) {
        // Every part starts hidden because holders are reused, and each branch below shows only
        // what its state needs. A slot with no ad, no loading flag and no usable placeholder stays
        // blank.
        holder.adRoot.setVisibility(View.GONE);
        holder.smileyLoading.setVisibility(View.GONE);
        holder.smileyLoading.stop();
        holder.placeHolder.setVisibility(View.GONE);
        if (item.nativeAd != null) {
            final NativeAd nativeAd = item.nativeAd;
            holder.adRoot.setVisibility(View.VISIBLE);
            holder.adChoicesContainer.setVisibility(View.VISIBLE);
            holder.adSubtitle.setVisibility(View.VISIBLE);
            holder.adMedia.setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(
                    holder.itemView.getContext(), nativeAd);
            // Removing the old children keeps a rebound holder from stacking several AdChoices
            // views.
            holder.adChoicesContainer.removeAllViews();
            holder.adChoicesContainer.addView(adChoicesView);

            holder.adMedia.setNativeAd(nativeAd);

            holder.adCallToAction.setText(nativeAd.getAdCallToAction());
            holder.adTitle.setText(nativeAd.getAdTitle());
            holder.adSubtitle.setText(nativeAd.getAdSubtitle());

            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.adIcon);

            // Only the media view and the call-to-action button are registered as clickable parts
            // of the ad.
            nativeAd.registerViewForInteraction(holder.itemView, Arrays.asList(new View[]{holder.adMedia, holder.adCallToAction}));
        } else if (item.loading) {
            holder.smileyLoading.start();
            holder.smileyLoading.setVisibility(View.VISIBLE);
        } else if (item.error && item.placeholder != null) {
            holder.placeHolder.setVisibility(View.VISIBLE);
            holder.adRoot.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the space of the AdChoices and media views in the layout, while GONE
            // removes the subtitle entirely.
            holder.adChoicesContainer.setVisibility(View.INVISIBLE);
            holder.adSubtitle.setVisibility(View.GONE);
            holder.adMedia.setVisibility(View.INVISIBLE);

            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects any moves made after
                    // binding.
                    mOnItemClickListener.onPromotedThemeClicked(item.placeholder,
                            holder.getAdapterPosition());
                }
            };

            holder.adCallToAction.setOnClickListener(listener);
            holder.adCallToAction.setText(R.string.promoted_item_call_to_action);
            holder.placeHolder.setOnClickListener(listener);

            Picasso.with(holder.itemView.getContext())
                    .load(item.placeholder.preview_image)
                    .placeholder(Utils.getPlaceHolderRes())
                    .into(holder.placeHolder);

            Picasso.with(holder.itemView.getContext())
                    .load(item.placeholder.theme_icon)
                    .placeholder(Utils.getPlaceHolderRes())
                    .into(holder.adIcon);

            holder.adTitle.setText(item.placeholder.theme_name);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mItems.get(position);
        // Example: a GalleryItem gives 2, a PreviewItem gives 0, and any other object, including a
        // NativeItem, gives 1.
        return item instanceof GalleryItem ?
                GALLERY : (item instanceof PreviewItem ? THUMBNAIL : NATIVE);
    }

    /**
     * onItemClick serves both thumbnail kinds. onPromotedThemeClicked fires only from the
     * promoted-theme fallback of a native row.
     */
    interface OnItemClickedListener {
        void onItemClick(int type, Object item, RecyclerView.ViewHolder holder);

        void onPromotedThemeClicked(PromotedThemesResponse theme, int position);
    }

    public static class GalleryItem {
        public final String title;
        public final String path;
        public final int mediaStoreId;
        public final String url;

        public GalleryItem(String title, String path, int mediaStoreId) {
            this.title = title;
            this.path = path;
            this.mediaStoreId = mediaStoreId;

            // Example: mediaStoreId 42 gives the external images content URI with /42 appended.
            this.url = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStoreId + "").toString();
        }
    }

    public static class PreviewItem {
        public final String title;
        public final String previewUrl;
        public final String backgroundUrl;
        public final Serializable data;

        public PreviewItem(String title, String previewUrl, String backgroundUrl, Serializable data) {
            this.title = title;
            this.previewUrl = previewUrl;
            this.backgroundUrl = backgroundUrl;
            this.data = data;
        }
    }

    public static class NativeItem {
        /**
         * These fields are private but are written directly by the enclosing adapter. A new item
         * starts with both flags false and no ad, so it binds blank until a state call arrives.
         */
        private PromotedThemesResponse placeholder;

        private boolean loading;
        private boolean error;
        private NativeAd nativeAd;

        public NativeItem(PromotedThemesResponse placeholder) {
            this.placeholder = placeholder;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.card_text);
            image = (ImageView) itemView.findViewById(R.id.card_image);
        }
    }

    /**
     * Applies one state to every NativeItem. Each item's ad is first reset to null, then replaced
     * by the result of its own nextNativeAd call when the manager reports at least one unique ad.
     * Example: items [Preview, Native, Gallery, Native] record changes [1, 3]. A finished manager
     * with zero unique ads leaves both rows with no ad and no flags, so they bind blank.
     */
    private void onNativesStateChanged(NativeAdsManager manager, boolean loading, boolean error) {
        List<Integer> changes = new ArrayList<>();
        for (int i = 0; i < mItems.size(); ++i) {
            if (mItems.get(i) instanceof NativeItem) {
                NativeItem nativeItem = (NativeItem) mItems.get(i);
                nativeItem.loading = loading;
                nativeItem.error = error;
                nativeItem.nativeAd = null;
                if (manager != null && manager.getUniqueNativeAdCount() > 0) {
                    nativeItem.nativeAd = manager.nextNativeAd();
                }
                changes.add(i);
            }
        }
        // Notifying each position on its own leaves gallery and preview rows untouched, unlike
        // notifyDataSetChanged.
        for (Integer change : changes) {
            notifyItemChanged(change);
        }
    }
}
