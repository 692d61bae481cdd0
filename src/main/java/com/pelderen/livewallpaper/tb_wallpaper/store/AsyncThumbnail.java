/*
 * Loads a media store mini thumbnail for an image id on a background thread and sets it on an
 * ImageView. The view is held through a weak reference, and both the background and the UI step
 * stop if the view has been collected or the task was cancelled.
 */
package com.pelderen.livewallpaper.tb_wallpaper.store;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Async task will populate images with a low res thumbnail.
 */
class AsyncThumbnail extends AsyncTask<String, Void, Bitmap> {
    /**
     * All instances share this one worker thread, so thumbnail loads run one at a time in the
     * order they were submitted.
     */
    public static final Executor sExecutor = Executors.newSingleThreadExecutor();
    private final WeakReference<ImageView> mWeakImageView;

    public AsyncThumbnail(ImageView imageView) {
        this.mWeakImageView = new WeakReference<>(imageView);
    }

    /**
     * @param id media store image id
     * @return self instance for easier API
     */
    public AsyncThumbnail execute(int id) {
        // The id is passed as a String because the task's parameter type is String, and
        // doInBackground parses it back.
        executeOnExecutor(sExecutor, String.valueOf(id));
        return this;
    }

    @Override
    protected Bitmap doInBackground(String... ids) {
        ImageView imageView = mWeakImageView.get();
        if (imageView == null || isCancelled()) {
            return null;
        }
        ContentResolver contentResolver = imageView.getContext().getContentResolver();
        int id = Integer.parseInt(ids[0]);
        Bitmap ret = MediaStore.Images.Thumbnails.getThumbnail(
                contentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        return ret;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = mWeakImageView.get();
        if (imageView != null && bitmap != null && !isCancelled()) {
            imageView.setImageBitmap(bitmap);
            imageView.setTag(null);
        }
    }

}
