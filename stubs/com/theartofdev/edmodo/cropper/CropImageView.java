// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android Image Cropper): shows an image and crops
// the largest centred area of the aspect ratio set with setAspectRatio(x, y); CropResult holds the crop (getBitmap()).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap mBitmap;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fixes the crop area to the aspect ratio aspectRatioX : aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** Crops the largest centred area of the image that has the aspect ratio set. */
    public CropResult getCroppedImage() {
        if (mBitmap == null) {
            return new CropResult(null, new IllegalStateException("No image to crop"));
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * mAspectRatioY / mAspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * mAspectRatioX / mAspectRatioY);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(Math.max(cropWidth, 1), Math.max(cropHeight, 1), Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(mBitmap, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, cropped.getWidth(), cropped.getHeight()), null);
        return new CropResult(cropped, null);
    }

    public static class CropResult {
        private final Bitmap mBitmap;
        private final Exception mError;

        public CropResult(Bitmap bitmap, Exception error) {
            mBitmap = bitmap;
            mError = error;
        }

        public boolean isSuccessful() {
            return mError == null;
        }

        /** The cropped image. */
        public Bitmap getBitmap() {
            return mBitmap;
        }
    }
}
