package com.pelderen.livewallpaper.analytics;

/**
 * The last redirect to the store for another app, kept so that its install can be tracked (PackageInstallReceiver).
 */
public class TrackedStoreAppInstall {
    private String mPackageName;
    private String mSource;
    private String mPreviewImage;
    private int mPosition;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getPreviewImage() {
        return mPreviewImage;
    }

    public void setPreviewImage(String previewImage) {
        mPreviewImage = previewImage;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
