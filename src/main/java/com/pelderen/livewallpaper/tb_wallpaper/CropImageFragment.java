/*
 * Crops a picked or captured image to the keyboard's shape and saves it as a keyboard background.
 * When the view is created, it sets the crop aspect ratio from screen width and keyboard height.
 * When a crop succeeds, it writes the bitmap as a PNG and a JSON resource list into a folder named
 * after the source path's hash. It then posts an ItemSelectedEvent describing that folder on the
 * default EventBus, and a CropFinishedEvent only for non-camera images. mDisplayMetrics is set in
 * onViewCreated and read when the crop result is handled, so the view must be created before a
 * result arrives.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseCropImageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseUtilities;
import com.pelderen.livewallpaper.tb_wallpaper.events.CropFinishedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.keyboard.MathUtils;
import com.pelderen.livewallpaper.tb_wallpaper.model.TmeResource;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class CropImageFragment extends BaseCropImageFragment {

    /**
     * Whole-screen metrics from the system resources, kept so handleCropResult can limit the saved
     * bitmap to the screen width.
     */
    DisplayMetrics mDisplayMetrics;

    protected static String FILENAME_BACKGROUND = "background.9.png";
    protected static String FILENAME_RESOURCES = "resources.json";

    /**
     * These resource IDs are used both in the JSON file and in the posted event, so the two agree.
     */
    protected static String RESOURCE_ID_BACKGROUND = "background";
    protected static String RESOURCE_ID_TOP_MENU_CENTER_BTN_TEXT = "topmenu_centerbtn_text";
    protected static String RESOURCE_ID_CANDIDATE_NORMAL = "candidate_normal";
    protected static String RESOURCE_TYPE_FILE = "file";
    protected static String RESOURCE_TYPE_COLOR = "color";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment CropImageFragment.
     */
    public static CropImageFragment newInstance(String imagePath, boolean imageFromCamera) {
        // Stores the path and camera flag in the fragment arguments so they survive when the
        // system recreates the fragment.
        Bundle args = new Bundle();
        args.putString("CropPath", imagePath);
        args.putBoolean("imageFromCamera", imageFromCamera);
        CropImageFragment fragment = new CropImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CropImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        //keyboard height according to screen height
        int screenHeight = mDisplayMetrics.heightPixels;
        int screenWidth = mDisplayMetrics.widthPixels;
        //default height according to screen height
        float defaultHeight = getContext().getResources().getFraction(R.fraction.kbd_min_height,
                screenHeight, screenHeight);
        //max height according to screen height
        float maxHeight = getContext().getResources().getFraction(R.fraction.kbd_max_height,
                screenHeight, screenHeight);
        // Passes 0.f as the last argument, with defaultHeight and maxHeight as the two bounds.
        int kbdHeight = (int) MathUtils.lerp(defaultHeight, maxHeight, 0.f);
        // The crop box takes the screen width and the computed keyboard height as its aspect
        // ratio.
        mCropImageView.setAspectRatio(screenWidth, kbdHeight);
    }

    @Override
    protected void handleCropResult(CropImageView.CropResult result) {
        if (result.isSuccessful()) {

            // The same source path always gives the same folder name, so cropping it again reuses
            // and overwrites that folder.
            File folder = new File(getContext().getFilesDir(), Integer.toString(mImagePathToCrop.hashCode()));
            // Deleting and then recreating the folder leaves no files from an earlier crop beside
            // the new ones.
            BaseUtilities.deleteRecursive(folder);
            BaseUtilities.createDirIfNotExists(folder);

            try
            {
                Bitmap fitBmp = result.getBitmap();

                // resize bitmap if wider than screen
                if (fitBmp.getWidth() > mDisplayMetrics.widthPixels) {
                    int newWidth = mDisplayMetrics.widthPixels;
                    // Keeps the aspect ratio: a 1440x600 crop on a 1080-wide screen gives
                    // 1080/1440 = 0.75, so the new height is 450.
                    int newHeight = (int)(((float)newWidth / fitBmp.getWidth()) * fitBmp.getHeight());
                    Bitmap resized = Bitmap.createScaledBitmap(fitBmp, newWidth, newHeight, true);
                    // The original is recycled only after the scaled copy exists, and the
                    // reference then moves to the copy.
                    fitBmp.recycle();
                    fitBmp = resized;
                }

                // Marks the bitmap as possibly transparent so the PNG is written with an alpha
                // channel.
                fitBmp.setHasAlpha(true);

                // write file
                File file = new File(folder, FILENAME_BACKGROUND);
                FileOutputStream fileOutputStream;

                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                // PNG is lossless, so this quality value does not change the output.
                int imageQuality = 90;
                fileOutputStream = new FileOutputStream(file, false);
                fitBmp.compress(format,
                        imageQuality,
                        fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The bitmap is not used after compression, so its memory is freed here.
                fitBmp.recycle();

                File jsonFile = new File(folder, FILENAME_RESOURCES);
                FileWriter writer = new FileWriter(jsonFile);
                List<TmeResource> list = new ArrayList<TmeResource>();
                list.add(new TmeResource(RESOURCE_ID_BACKGROUND, RESOURCE_TYPE_FILE, FILENAME_BACKGROUND));
                list.add(new TmeResource(RESOURCE_ID_TOP_MENU_CENTER_BTN_TEXT, RESOURCE_TYPE_COLOR, "#ffffff"));
                list.add(new TmeResource(RESOURCE_ID_CANDIDATE_NORMAL, RESOURCE_TYPE_COLOR, "#ffffff"));
                Gson gson = new Gson();
                // Gson writes the list as a JSON array of three entries: the background file name
                // and two white colours.
                gson.toJson(list, writer);
                writer.flush();
                writer.close();

                Uri uri = Uri.fromFile(file);
                String backgroundPreviewFile = uri.toString();
                createAndPostItemSelectEvent(folder.getAbsolutePath(), backgroundPreviewFile);

                if (!mIsImageFromCamera) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CropFinishedEvent(backgroundPreviewFile));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    protected void createAndPostItemSelectEvent(String zipUrl, String preview) {
        Background background = new Background();
        background.name = "Gallery";
        background.zipUrl = zipUrl;
        background.preview = preview;
        background.resources = new ArrayList<TmeResource>();

        // In the event, the background resource points to the preview URI, not to the bare file
        // name stored in the JSON.
        TmeResource backgroundRes = new TmeResource(RESOURCE_ID_BACKGROUND, RESOURCE_TYPE_FILE, preview);
        TmeResource candidateFadeRes = new TmeResource(RESOURCE_ID_CANDIDATE_NORMAL, "color", "#ffffffff");
        TmeResource txtColorRes = new TmeResource(RESOURCE_ID_TOP_MENU_CENTER_BTN_TEXT, "color", "#ffffffff");
        background.resources.add(backgroundRes);
        background.resources.add(candidateFadeRes);
        background.resources.add(txtColorRes);

        org.greenrobot.eventbus.EventBus.getDefault().post(new ItemSelectedEvent(
                background.name,
                background.zipUrl,
                background.preview,
                background.resources,
                background,
                CachedEvent.Group.PAGE_GALLERY));
    }
}
