/*
 * Picasso Target that tracks the progress of one image load as a LoaderState and keeps the loaded
 * bitmap. Picasso's callbacks and cancel all move the state through changeState, which reports
 * each old and new pair to the optional listener. The result is read back with getBitmap, or
 * wrapped by getDrawable.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class CallbackStateLoader implements Target {

    public enum LoaderState {
        READY,
        LOADING,
        SUCCESS,
        FAILED,
        CANCELLED;
    }

    public interface OnStateChangeListener {
        void onLoaderStateChanged(LoaderState oldState, LoaderState newState);
    }

    public OnStateChangeListener mListener;
    public LoaderState mState = LoaderState.READY;
    public Bitmap mBitmap;

    public CallbackStateLoader(OnStateChangeListener listener) {
        this.mListener = listener;
    }

    private void changeState(LoaderState newState) {
        LoaderState oldState = this.mState;
        this.mState = newState;
        if (mListener != null) {
            // Every caller is synchronized, so the listener runs while this loader's lock is held.
            mListener.onLoaderStateChanged(oldState, this.mState);
        }
    }

    @Override
    public synchronized void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // This check relies on the declared enum order. A bitmap is stored only while the state is
        // READY or LOADING, so a result arriving after SUCCESS, FAILED or CANCELLED is ignored.
        if (this.mState.compareTo(LoaderState.SUCCESS) < 0) {
            this.mBitmap = bitmap;
            changeState(LoaderState.SUCCESS);
        }
    }

    @Override
    public synchronized void onBitmapFailed(Drawable drawable) {
        changeState(LoaderState.FAILED);
    }

    @Override
    public synchronized void onPrepareLoad(Drawable drawable) {
        changeState(LoaderState.LOADING);
    }

    public BitmapDrawable getDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), mBitmap);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public LoaderState getState() {
        return this.mState;
    }

    public synchronized void cancel(Context context) {
        Picasso.with(context).cancelRequest(this);
        changeState(LoaderState.CANCELLED);
    }
}
