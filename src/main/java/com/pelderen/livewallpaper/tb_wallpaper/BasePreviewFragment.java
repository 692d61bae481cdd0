/*
 * Preview page fragment that inflates the customize preview layout, sizes its top app bar and
 * bottom area from screen metrics, and can host a child fragment whose class comes in the
 * arguments. onCreateView calls initViews, which computes a top height and passes it to
 * setCoordinatorTopHeight. After the activity exists, onActivityCreated asks the hosting activity
 * for a banner. Once the banner holder has been laid out, it calls setCoordinatorTopHeight again
 * with the banner height added. Subclasses can use mScroller, mTopElems and mBottomElems after
 * initViews.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;

public class BasePreviewFragment extends NavigablePageFragment {

    private static final String TAG = BasePreviewFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_PREVIEW";

    /**
     * Argument key under which the child fragment's Class is stored as a Serializable.
     */
    protected static final String STATE_CLASS = "fragmentClass";

    protected NestedScrollView mScroller;
    protected AppBarLayout mTopElems;
    protected View mBottomElems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.customize_preview, container, false);
        // This page allows both the title and the main menu.
        initViews(view, true, true);

        Bundle args = getArguments();
        if (args != null) {
            Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>)args.getSerializable(STATE_CLASS);
            if (fragmentClass != null) {
                Fragment items = null;
                try {
                    // The child class needs a public no-argument constructor, and on failure the
                    // exception is only logged.
                    items = fragmentClass.getConstructor().newInstance();
                } catch (Exception e) {
                    Log.e(TAG, "create fragment from fragmentClass", e);
                }
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // The new child scales in while the outgoing one stays in place.
                fragmentTransaction.setCustomAnimations(R.anim.scale_in, R.anim.stay);
                fragmentTransaction.replace(R.id.items_container, items);
                fragmentTransaction.commit();
            }
        }

        return view;
    }

    @Override
    protected void initViews(View root, boolean allowTitle, boolean allowMainMenu) {
        super.initViews(root, allowTitle, allowMainMenu);
        mScroller = (NestedScrollView)root.findViewById(R.id.scroll_view);
        mTopElems = (AppBarLayout)root.findViewById(R.id.top_elems);
        mBottomElems = root.findViewById(R.id.bottom_elems);

        // set the height of the coordinator according to xml def of percent of screen
        if (mBottomElems != null || mTopElems != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            // check about sw600dp, smallestScreenSizeDp, values-sw600dp, -smallestScreenSizeDp ...
            int screenHeightDiv = getContext().getResources().getInteger(
                    R.integer.top_elements_screen_height_division);
            int topElemsHeight = 0;
            // A nonzero division makes the top height a fraction of the screen: a 1920 px tall
            // screen with a division of 3 gives 640 px. Zero selects the fixed dp setting in the
            // else branch.
            if (screenHeightDiv != 0) {
                topElemsHeight = displayMetrics.heightPixels / screenHeightDiv;
            } else {
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                int dpi = metrics.densityDpi;
                // Density is the screen dpi relative to the 160 dpi baseline, so 320 dpi gives 2.0
                // and a 200 dp setting becomes 400 px.
                float density = (float)dpi / (float)DisplayMetrics.DENSITY_DEFAULT;
                int topElemsHeightDp = getContext().getResources().getInteger(R.integer.top_elements_height_dp);
                topElemsHeight = (int)(topElemsHeightDp * density);
            }
            setCoordinatorTopHeight(topElemsHeight);
        }
    }

    protected void setCoordinatorTopHeight(int topHeight) {

        // Screen metrics are read again here because the banner callback also calls this method,
        // after initViews has finished.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        if (mTopElems != null) {
            ViewGroup.LayoutParams params = mTopElems.getLayoutParams();
            // The top bar takes exactly the height passed in, replacing the height the layout
            // declared.
            params.height = topHeight;
            mTopElems.setLayoutParams(params);
        }

        if (mBottomElems != null) {
            int statusBarHeight = 0;
            // The status bar height is looked up by name from the platform's own dimen resources,
            // and stays 0 when no such resource is found.
            int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
            }

            // The new LinearLayout params copy the old width and height. The height is then set to
            // the screen height minus the status bar, for example 1920 - 63 = 1857 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mBottomElems.getLayoutParams());
            params.height = displayMetrics.heightPixels - statusBarHeight;
            mBottomElems.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the hosting activity to be a TmeAppCompatActivity, which supplies
        // loadBanner.
        TmeAppCompatActivity activity = (TmeAppCompatActivity) getActivity();
        // No banner is requested when the layout has no banner holder.
        final ViewGroup container = (ViewGroup) findViewById(R.id.customize_banner_holder);
        if (container != null) {
            activity.loadBanner(new TmeBannerConfig()
                    .setLocation("main")
                    .setContainer(container)
                    .setCallback(new TmeBannerCallback() {
                @Override
                public void onReady() {
                    // Making the holder visible lets it be laid out, so its real height is known
                    // in the next layout pass.
                    container.setVisibility(View.VISIBLE);
                    container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // The listener removes itself so the top height is adjusted only once.
                            // bottom - top is the holder's laid-out height, so a 150 px banner
                            // under a 640 px top bar gives 790 px.
                            container.removeOnLayoutChangeListener(this);
                            int bannerH = bottom - top;
                            int newH = mTopElems.getHeight() + bannerH;
                            // readjust after banner size is known
                            setCoordinatorTopHeight(newH);
                        }
                    });
                }

                @Override
                public void onError() {
                    // After a failed load the holder is taken out of layout, so it takes no space.
                    container.setVisibility(View.GONE);
                }
            }));
        }
    }
}
