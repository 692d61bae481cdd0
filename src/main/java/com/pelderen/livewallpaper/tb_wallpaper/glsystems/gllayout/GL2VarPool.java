package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout;

import android.content.Context;

/**
 * Variables shared by the GL systems of a preview.
 */
public class GL2VarPool {

    /** The pool of one preview: the time its systems animate by. */
    public static class GL2GlobalVarPool extends GL2VarPool {
        protected Context mContext;
        protected float mTime;

        public GL2GlobalVarPool(Context context) {
            mContext = context;
        }

        public void update(float dt) {
            // mTime is the sum of every dt so far. Example: three updates of 0.5 give 1.5.
            mTime += dt;
        }
    }
}
