/*
 * Factory for a preview fragment whose only argument is a fragment class, stored in the arguments
 * bundle as a Serializable.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;

public class PreviewFragment extends BasePreviewFragment {

    public static PreviewFragment newInstance(Class<?> fragmentClass) {
        PreviewFragment fragment = new PreviewFragment();

        Bundle args = new Bundle();
        // Whatever reads this argument back must use the same "fragmentClass" key.
        args.putSerializable("fragmentClass", fragmentClass);
        fragment.setArguments(args);

        return fragment;

    }
}
