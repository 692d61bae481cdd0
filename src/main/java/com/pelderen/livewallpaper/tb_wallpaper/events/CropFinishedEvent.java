/*
 * An event holding one final image path, set in the constructor.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events;

public class CropFinishedEvent {
    public final String mImagePath;

    public CropFinishedEvent(String imagePath) {

        mImagePath = imagePath;
    }
}
