/*
 * Draws one stroked chevron scaled to the view's current size. switchState toggles the direction
 * and invalidates the view, so onDraw rebuilds the path with the tip and the ends swapped.
 */
package com.pelderen.livewallpaper.tb_wallpaper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arrow that points down while the options are folded ("more") and up while they are shown ("less").
 */
public class ExpandIconView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mLess;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4 dp converted to pixels.
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Flips the arrow between its "more" and "less" states.
     */
    public void switchState() {
        mLess = !mLess;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // Folded, the ends sit at 30% of the height and the tip at 70%, so the chevron points
        // down. In a 100-pixel-high view that is y=30 for the ends and y=70 for the tip, and the
        // less state reverses the two.
        float tip = mLess ? h * 0.3f : h * 0.7f;
        float ends = mLess ? h * 0.7f : h * 0.3f;
        // The path object is reused across draws, so it is reset before each rebuild.
        mPath.reset();
        mPath.moveTo(w * 0.2f, ends);
        mPath.lineTo(w * 0.5f, tip);
        mPath.lineTo(w * 0.8f, ends);
        canvas.drawPath(mPath, mPaint);
    }
}
