/*
 * Runs a step-by-step customize screen that shows one page at a time from a list of PageInfo
 * entries. Subclasses fill mButtonInfo through initPage and register two orderings of list
 * indices: one is used when an external app is installed and the other when it is missing, and
 * setIsExternalAppInstalled picks between them. The selectPage overloads turn a page, or a
 * fragment class, into its position in the active ordering and store it in the static
 * mCurrentPageIdx. They then hand the page's fragment class, footer text and container to the
 * subclass's setFragment. After each page change the current step and the furthest step reached
 * are saved to shared preferences.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.PageInfo;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerFragment extends Fragment {

    public static final String TAG = "Customize";
    public static final int FRAGMENT_DESTINATION_PAGE = R.id.fragment_customize_container;
    public static final int FRAGMENT_DESTINATION_ELEMENTS = R.id.items_container;

    public static final String PREFERENCE_KEY_CURRENT_STEP = "current_step";
    public static final String PREFERENCE_KEY_MAX_STEP = "max_step";

    /**
     * Static, so every instance of every subclass shares it; it holds a position in the active
     * ordering, not an index into mButtonInfo.
     */
    protected static int mCurrentPageIdx = 0;
    /**
     * -1 means no step has been reached yet, so the first selectPage (position 0) counts as a new
     * furthest step.
     */
    protected static int mMaxPageIdx = -1;
    /**
     * Never created here, so a subclass must assign a list before initPage or getNumPages is
     * called.
     */
    protected List<PageInfo> mButtonInfo;

    protected boolean mIsExternalAppInstalled;
    protected List<Integer> mOrderExternalAppMissing = new ArrayList<>();
    protected List<Integer> mOrderExternalAppInstalled = new ArrayList<>();

    protected BaseMainActivity mActivity;

    /**
     * canSetDirectly treats -1 as having no previous destination.
     */
    protected int mLastDestination = -1;
    /**
     * selectPage(int) compares against this to choose the animation direction; -1 makes the first
     * selection count as moving forward.
     */
    protected int mLastIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPrefs = Utils.getSharedPrefs(getContext());
        // The furthest step is restored from preferences, but the current step always restarts at
        // 0. Analytics therefore fire only for steps beyond the stored maximum.
        mMaxPageIdx = sharedPrefs.getInt(PREFERENCE_KEY_MAX_STEP, -1);
        mCurrentPageIdx = 0;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (BaseMainActivity) getActivity();
    }

    protected void initPage(PageInfo buttonData) {
        mButtonInfo.add(buttonData);
    }

    protected View findViewById(int resId) {
        return getView() != null ? getView().findViewById(resId) : null;
    }

    protected void addExternalAppMissingStep(Integer id) {
        mOrderExternalAppMissing.add(id);
    }

    protected void addExternalAppInstalledStep(Integer id) {
        mOrderExternalAppInstalled.add(id);
    }

    public List<Integer> getOrder() {
        return mIsExternalAppInstalled ? mOrderExternalAppInstalled : mOrderExternalAppMissing;
    }

    public void setIsExternalAppInstalled(boolean isExternalAppInstalled) {
        this.mIsExternalAppInstalled = isExternalAppInstalled;
    }

    /**
     * The position is the page's list index looked up in the active ordering, or -1 if the
     * ordering lacks it. For example, with order [2,0,1] the page at list index 0 gives
     * mCurrentPageIdx 1, and selectPage(0) is then called with the raw list index.
     */
    public void selectPage(PageInfo button) {
        List<Integer> order = mIsExternalAppInstalled ? mOrderExternalAppInstalled : mOrderExternalAppMissing;
        mCurrentPageIdx = order.indexOf(mButtonInfo.indexOf(button));
        selectPage(mButtonInfo.indexOf(button));
    }

    /**
     * Scans the active ordering for the first page whose fragment class equals clazz. If nothing
     * matches, no state changes and no fragment is shown.
     */
    public void selectPage(Class<?> clazz) {
        List<Integer> order = mIsExternalAppInstalled ? mOrderExternalAppInstalled : mOrderExternalAppMissing;

        for (int idx = 0; idx < order.size(); idx++) {
            int itemIdx = order.get(idx);
            PageInfo buttonInfo = mButtonInfo.get(itemIdx);

            if (buttonInfo.getFragmentClass().equals(clazz)) {
                mCurrentPageIdx = idx;

                selectPage(buttonInfo);
                break;
            }
        }
    }

    /**
     * idx indexes mButtonInfo, while the footer shows the 1-based step number: mCurrentPageIdx 2
     * is formatted into the text as 3.
     */
    protected void selectPage(int idx) {
        PageInfo buttonInfo = mButtonInfo.get(idx);
        String text = getResources().getString(buttonInfo.getFooterTextId(), mCurrentPageIdx + 1);

        // The analytics event fires only the first time a new furthest step is reached, not on
        // revisits.
        if(mCurrentPageIdx > mMaxPageIdx) {
            mMaxPageIdx = mCurrentPageIdx;

            if(buttonInfo.getAnalyticsEvent() != null) {
                Analytics.tagEvent(buttonInfo.getAnalyticsEvent());
            }
        }

        // Direction compares raw list indices, not ordering positions, so a reordered flow can
        // animate opposite to the step numbers.
        boolean isNextPage = (idx > mLastIndex);
        mLastIndex = idx;

        setFragment(buttonInfo.getFragmentClass(), text, buttonInfo.getDestination(), isNextPage);
        // apply() writes asynchronously; both values are saved on every selection.
        Utils.getSharedPrefs(getContext()).edit().putInt(PREFERENCE_KEY_CURRENT_STEP, mCurrentPageIdx)
                .putInt(PREFERENCE_KEY_MAX_STEP, mMaxPageIdx)
                .apply();
    }

    protected abstract void setFragment(Class<?> clsFragment, String footerText, int frameLayoutIdx, boolean animateLeftSide);

    /**
     * The page container can always be set directly. Before any destination is recorded, nothing
     * else can. Afterwards, the elements container can be set only if it was also the last one
     * used.
     */
    protected boolean canSetDirectly(int frameLayoutIdx) {
        if(mLastDestination == -1) {
            return frameLayoutIdx == BasePagerFragment.FRAGMENT_DESTINATION_PAGE;
        }

        return frameLayoutIdx == BasePagerFragment.FRAGMENT_DESTINATION_PAGE || mLastDestination == frameLayoutIdx;
    }

    public abstract void selectNextPage();

    public abstract void selectPrevPage();

    /**
     * Returns false when it consumed the back press by moving one step back, and true on the first
     * step so the caller handles back itself.
     */
    public boolean customOnBackPressed() {
        if(mCurrentPageIdx > 0) {
            selectPrevPage();
            return false;
        }

        return true;
    }

    public int getCurrentPageIdx() {
        return mCurrentPageIdx;
    }

    public int getNumPages() {
        return mButtonInfo.size();
    }
}
