/*
 * Picasso transformation that paints the source through a clamped bitmap shader into a new ARGB
 * bitmap of the same size. The painted area is a rounded rectangle inset by the margin, and the
 * margin strip is left transparent.
 */
package com.pelderen.livewallpaper.tb_wallpaper.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of the loaded bitmap.
 */
public class RoundedTransformation implements Transformation {

    private final int mRadius;
    private final int mMargin;

    public RoundedTransformation(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // With a 100x80 source and margin 5, the rectangle spans x 5 to 95 and y 5 to 75, with
        // mRadius as the corner radius on both axes.
        canvas.drawRoundRect(new RectF(mMargin, mMargin, source.getWidth() - mMargin,
                source.getHeight() - mMargin), mRadius, mRadius, paint);

        // Picasso's Transformation contract asks for the source to be recycled whenever a
        // different bitmap is returned.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so it includes both radius and margin.
        return "rounded(radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
