/*
 * Keeps the tutorial screen in step with the current page. When a page is selected it may reveal
 * the submit button, then updates the previous and next buttons and the page indicator.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.View;

import jp.co.evbelio.android.launcher.search.util.ViewAnimations;

/**
 * Reacts to tutorial page changes. Only onPageSelected(int) does work, and the other two callbacks are left
 * empty.
 */
class TutorialPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

    /**
     * チュートリアル画面.
     */
    final TutorialActivity activity;

    /**
     * 前ページボタン.
     */
    final View previousButton;

    /**
     * 次ページボタン.
     */
    final View nextButton;

    /**
     * インジケータ.
     */
    final TutorialViewIndicator indicator;

    /**
     * The buttons and indicator are passed in rather than looked up, so they must belong to the
     * same pager screen.
     */
    TutorialPageChangeListener(final TutorialActivity activity,
            final View previousButton, final View nextButton, final TutorialViewIndicator indicator) {
        this.activity = activity;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.indicator = indicator;
    } // constructor

    @Override
    public void onPageSelected(final int index) {
        // submitView is used without a null check, so the layout is expected to contain
        // R.id.submit.
        final View submitView = activity.findViewById(R.id.submit);
        // Once the button is visible this block is skipped, so the scale-up plays only the first
        // time the button is revealed.
        if (submitView.getVisibility() != View.VISIBLE) {
            // index is used to look up PAGE_MESSAGES, so it must fall inside that array. The
            // button is revealed only on the page whose message is tutorial_message3.
            if (TutorialPageFragment.PAGE_MESSAGES[index] == R.string.tutorial_message3) {
                // Scales the button up over 250 ms; the true argument is passed to animateView as
                // given.
                ViewAnimations.animateView(submitView, R.anim.scale_up, true, 250L);
            }
        }
        // 前後ボタンの表示を更新
        activity.updateNavButtons(index, previousButton, nextButton);
        // インジケータ更新
        indicator.setCurrentPage(index);
    }

    /**
     * Scroll state is not used; only the final selection matters.
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
        // 何もしない
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // 何もしない
    }

}
