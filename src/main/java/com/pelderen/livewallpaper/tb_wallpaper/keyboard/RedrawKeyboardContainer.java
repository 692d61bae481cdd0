/*
 * Layout container that paints the keyboard background drawable of its assigned theme across its
 * full size, then draws its child views on top.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelderen.livewallpaper.tb_wallpaper.R;

public class RedrawKeyboardContainer extends LinearLayout {

    private KeyboardThemeResources mThemeResources;

    public RedrawKeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.KeyboardContainer);
    }

    public RedrawKeyboardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardThemeResources) {
        mThemeResources = keyboardThemeResources;
        // Requests a redraw so that the new background appears.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawColor(0xffe55525);
            return;
        }

        // The background is drawn first so that the children are painted over it.
        drawBackground(canvas);

        super.dispatchDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // Requires setKeyboardTheme to have been called with a theme whose keyboardBackground is
        // set; bounds are reset on every draw to follow size changes.
        mThemeResources.keyboardBackground.setBounds(0, 0, getWidth(), getHeight());
        mThemeResources.keyboardBackground.draw(canvas);
    }
}
