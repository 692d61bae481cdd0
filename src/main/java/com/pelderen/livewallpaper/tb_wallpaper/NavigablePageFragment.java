/*
 * A base fragment for pager pages with optional previous and next buttons and an HTML title.
 * Subclasses call initViews with their root view to wire the buttons; each press either runs a
 * custom Action or asks the parent pager fragment to change page, optionally after a short flip
 * animation. onResume finds the pager fragment by the tag "PagerFragment". Both onResume and
 * refresh set the title and show each button only when a move in that direction is possible.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;

public class NavigablePageFragment extends Fragment {

    /**
     * Callback that replaces a button's default page change.
     */
    public interface Action {
        void execute();
    }


    protected View mPrev, mNext;
    protected TextView mTitle;
    protected Spanned mFormattedTitle;
    protected BasePagerFragment mPagerParent;
    protected Animator mPrevPressAnim;
    protected Animator mNextPressAnim;
    protected Action mPrevAction;
    protected Action mNextAction;

    /**
     * A null action falls back to selecting the next page on the pager.
     */
    public void setNextAction(Action action) {
        mNextAction = action;
    }

    public void setPrevAction(Action action) {
        mPrevAction = action;
    }

    public BasePagerFragment getPagerParent() {
        return mPagerParent;
    }

    /**
     * Any of the title, next and prev views may be missing from the layout; a missing one is
     * skipped. A true flag makes a press play the animation and navigate only when it ends.
     */
    protected void initViews(View mainView, boolean animationNext, boolean animationPrev) {
        mTitle = Utils.castOrNull(mainView.findViewById(R.id.title), TextView.class);
        mNext = mainView.findViewById(R.id.next_btn);
        mPrev = mainView.findViewById(R.id.prev_btn);

        if (mNext != null) {
            if (animationNext) {
                // Flips the button half a turn about its X axis over 200 ms, slowing toward the
                // end.
                mNextPressAnim = ObjectAnimator.ofFloat(mNext, View.ROTATION_X, 0, 180);
                mNextPressAnim.setDuration(200);
                mNextPressAnim.setInterpolator(new DecelerateInterpolator());
                mNextPressAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Rotation is reset so the button looks normal again once the flip
                        // finishes, and only then does navigation happen.
                        mNext.setRotationX(0);
                        if (mNextAction == null) {
                            mPagerParent.selectNextPage();
                        } else {
                            mNextAction.execute();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled flip resets the button but does not navigate.
                        mNext.setRotationX(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                mNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNextPressAnim.start();
                    }
                });
            } else {
                // Without animation, a press navigates at once.
                mNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNextAction == null) {
                            mPagerParent.selectNextPage();
                        } else {
                            mNextAction.execute();
                        }
                    }
                });
            }
        }

        if (mPrev != null) {
            if (animationPrev) {
                mPrevPressAnim = ObjectAnimator.ofFloat(mPrev, View.ROTATION_X, 0, 180);
                mPrevPressAnim.setDuration(200);
                mPrevPressAnim.setInterpolator(new DecelerateInterpolator());
                mPrevPressAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPrev.setRotationX(0);
                        if (mPrevAction == null) {
                            mPagerParent.selectPrevPage();
                        } else {
                            mPrevAction.execute();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mPrev.setRotationX(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                mPrev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPrevPressAnim.start();
                    }
                });
            } else {
                mPrev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPrevAction == null) {
                            mPagerParent.selectPrevPage();
                        } else {
                            mPrevAction.execute();
                        }
                    }
                });
            }
        }
    }

    public void refresh(String title) {
        // From Android N the overload that takes flags is used, in compact mode; older versions
        // only have the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mFormattedTitle = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT);
        } else {
            mFormattedTitle = Html.fromHtml(title);
        }

        if (mTitle != null) mTitle.setText(mFormattedTitle);
        // Prev is shown only after the first page: index 0 hides it, index 1 shows it. INVISIBLE
        // keeps its layout space.
        if (mPrev != null && mPagerParent != null)
            mPrev.setVisibility(mPagerParent.getCurrentPageIdx() > 0 ? View.VISIBLE : View.INVISIBLE);

        // Next is hidden once the index reaches the page count: with 3 pages, index 2 shows it and
        // index 3 hides it.
        if (mNext != null && mPagerParent != null)
            mNext.setVisibility(mPagerParent.getCurrentPageIdx() >= mPagerParent.getNumPages() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager is looked up again on each resume; mPagerParent stays null until the first
        // onResume, which is why refresh checks it.
        mPagerParent = (BasePagerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PagerFragment");
        // Applies the last title built by refresh, so a title set before the views existed shows
        // now.
        if (mTitle != null) mTitle.setText(mFormattedTitle);
        if (mPrev != null)
            mPrev.setVisibility(mPagerParent.getCurrentPageIdx() > 0 ? View.VISIBLE : View.INVISIBLE);

        if (mNext != null)
            mNext.setVisibility(mPagerParent.getCurrentPageIdx() >= mPagerParent.getNumPages() ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Returns null instead of throwing when the fragment has no view yet or its view was
     * destroyed.
     */
    protected View findViewById(int id) {
        return getView() != null ? getView().findViewById(id) : null;
    }
}
