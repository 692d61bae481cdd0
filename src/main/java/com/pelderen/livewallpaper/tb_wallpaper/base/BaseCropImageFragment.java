/*
 * Crop screen fragment that reads its arguments in onCreate, builds the view in onCreateView, and
 * loads the picture in onViewCreated, which needs the CropImageView found before it. The done
 * button passes the CropImageView's cropped image to the subclass and then closes this screen.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.io.File;
import java.io.InputStream;

/**
 * The crop screen: shows the image at mImagePathToCrop (a content uri or a file path) in a CropImageView and
 * hands the crop to handleCropResult when the done action is pressed.
 */
public abstract class BaseCropImageFragment extends Fragment {

    protected CropImageView mCropImageView;
    protected String mImagePathToCrop;
    protected boolean mIsImageFromCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding "CropPath"; without an arguments
        // bundle, getArguments() returns null and this line throws.
        mImagePathToCrop = getArguments().getString("CropPath");
        mIsImageFromCamera = getArguments().getBoolean("imageFromCamera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_image, container, false);
        mCropImageView = (CropImageView) view.findViewById(R.id.crop_image_view);
        view.findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass gets the result before the back stack is popped, while this
                // fragment is still attached.
                handleCropResult(mCropImageView.getCroppedImage());
                FragmentManager fm = getFragmentManager();
                // getFragmentManager() is null once the fragment is detached, and then nothing is
                // popped.
                if (fm != null) fm.popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = Uri.parse(mImagePathToCrop);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(mImagePathToCrop));
        }
        try {
            // A missing file or unreadable uri throws here. The error is logged and the view stays
            // empty.
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            // BitmapFactory.decodeStream returns null for data it cannot decode, and that null is
            // passed to the view.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            mCropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("BaseCropImageFragment", "Unable to load " + mImagePathToCrop, e);
        }
    }

    /**
     * Gets the CropImageView's result when done is pressed; the fragment is popped right after
     * this returns.
     */
    protected abstract void handleCropResult(CropImageView.CropResult result);
}
