/*
 * Builds a four-step customization flow and moves between its steps, showing an interstitial
 * before each change of step. The steps are registered in order, then two step orders, one for
 * when an external app is installed and one for when it is missing, are filled with indices 0 to
 * 3. The page at the current position of the active order is then selected. setFragment puts each
 * page's fragment either inside a tagged preview fragment or straight into its container, and
 * records the destination that was requested.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dramerio.tmelib.TmeInterstitialCallback;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerFragment extends BasePagerFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mButtonInfo must exist before the pages are added; selectNextPage and selectPrevPage
        // look up pages in it by the values stored in the step orders.
        mButtonInfo = new ArrayList<>();
        initPage(new PageInfo(CustomizeBackground.class, R.id.items_container,
                "customize-page-1", R.string.txt_step_bkg,
                Analytics.Event.REACHED_STEP_1));

        initPage(new PageInfo(CustomizeKey.class, R.id.items_container,
                "customize-page-2", R.string.txt_step_key,
                Analytics.Event.REACHED_STEP_2));

        initPage(new PageInfo(OtherApps.class, R.id.fragment_customize_container,
                "customize-page-3", R.string.txt_step_ad,
                Analytics.Event.REACHED_STEP_3));
        initPage(new PageInfo(ApplyKeyboard.class, R.id.fragment_customize_container,
                "customize-page-4", R.string.txt_step_apply,
                Analytics.Event.REACHED_STEP_4));

        // Both orders receive the same sequence 0, 1, 2, 3, so the steps run in the same order
        // whether or not the external app is installed.
        addExternalAppMissingStep(0);
        addExternalAppMissingStep(1);
        addExternalAppMissingStep(2);
        addExternalAppMissingStep(3);

        addExternalAppInstalledStep(0);
        addExternalAppInstalledStep(1);
        addExternalAppInstalledStep(2);
        addExternalAppInstalledStep(3);
        // Shows the page at the current position of the active order; for example, position 0 maps
        // to index 0, the background step.
        selectPage(mButtonInfo.get(getOrder().get(mCurrentPageIdx)));

    }

    @Override
    protected void setFragment(Class<?> fragmentClass, String fragmentArg, int destId, boolean isPrevPage) {
        // When the destination can't be filled directly, the page class is wrapped in a preview
        // fragment. That preview always goes into the customize container under a fixed tag, which
        // the direct path looks up later.
        if (!canSetDirectly(destId)) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            //set transaction anim
            fragmentTransaction.setCustomAnimations(R.anim.scale_in, R.anim.stay);

            PreviewFragment f = PreviewFragment.newInstance(fragmentClass);
            f.refresh(fragmentArg);
            fragmentTransaction.replace(R.id.fragment_customize_container, f, "FRAGMENT_TAG_PREVIEW");

            //commit fragment
            fragmentTransaction.commit();
            // Records the requested destination, even though the preview went into the customize
            // container.
            mLastDestination = destId;
        } else {
            Fragment fragment = null;
            try {
                // The page class needs a public no-argument constructor; if creation fails, the
                // error is logged and no transaction or destination update happens.
                fragment = (Fragment) fragmentClass.getConstructor().newInstance();
            } catch (Exception e) {
                Log.e("Customize", "create fragment from fragmentClass", e);
            }

            if (fragment != null) {
                FragmentTransaction fragmentTransaction;

                // The items container belongs to the preview, so the tagged preview must already
                // be present; it is refreshed with the argument, and its fragment manager begins
                // the transaction. A missing tag or a tag on another fragment type throws.
                if (destId == R.id.items_container) {
                    Fragment previewFragment = getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_PREVIEW");

                    if (previewFragment instanceof PreviewFragment) {
                        PreviewFragment f = (PreviewFragment) previewFragment;
                        f.refresh(fragmentArg);
                        fragmentTransaction = f.getFragmentManager().beginTransaction();
                    } else {
                        throw new IllegalStateException("Found wrong fragment with tag");
                    }

                } else {
                    fragmentTransaction = getChildFragmentManager().beginTransaction();
                }

                //set transaction anim
                fragmentTransaction.setCustomAnimations(R.anim.scale_in, R.anim.stay);

                //set fragment data for fragment
                if (fragment instanceof NavigablePageFragment) {
                    ((NavigablePageFragment) fragment).refresh(fragmentArg);
                }

                fragmentTransaction.replace(destId, fragment);

                //commit fragment
                fragmentTransaction.commit();
                mLastDestination = destId;

            }
        }

    }


    @Override
    public void selectNextPage() {
        // The index advances only while it is below the last position; for example, with four
        // steps, index 3 stays put. The index moves before the interstitial, and the page is
        // selected only when the interstitial closes, using the index at that moment.
        List<Integer> order = mIsExternalAppInstalled ? mOrderExternalAppInstalled : mOrderExternalAppMissing;
        if (mCurrentPageIdx < order.size() - 1) {
            mCurrentPageIdx++;
            PageInfo pageInfo = mButtonInfo.get(order.get(mCurrentPageIdx));
            mActivity.showInterstitial(pageInfo.getInterstitialLocation(), new TmeInterstitialCallback() {
                @Override
                public void onClosed() {
                    selectPage(order.get(mCurrentPageIdx));
                }

            });
        }
    }

    @Override
    public void selectPrevPage() {
        // Mirrors selectNextPage: stops at index 0, and selects the earlier page only after the
        // interstitial closes.
        if (mCurrentPageIdx > 0) {
            mCurrentPageIdx--;
            List<Integer> order = mIsExternalAppInstalled ? mOrderExternalAppInstalled : mOrderExternalAppMissing;
            PageInfo pageInfo = mButtonInfo.get(order.get(mCurrentPageIdx));
            mActivity.showInterstitial(pageInfo.getInterstitialLocation(), new TmeInterstitialCallback() {
                @Override
                public void onClosed() {
                    selectPage(order.get(mCurrentPageIdx));
                }

            });
        }
    }

}
