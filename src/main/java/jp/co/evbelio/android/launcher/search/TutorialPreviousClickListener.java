/*
 * Moves the tutorial pager back one page when clicked, through the activity's movePage.
 */
package jp.co.evbelio.android.launcher.search;

import android.support.v4.view.ViewPager;
import android.view.View;

import jp.co.evbelio.android.launcher.search.util.Logger;

class TutorialPreviousClickListener implements View.OnClickListener {

    final TutorialActivity activity;
    final ViewPager pager;

    TutorialPreviousClickListener(final TutorialActivity activity, final ViewPager pager) {
        this.activity = activity;
        this.pager = pager;
    } // constructor

    @Override
    public void onClick(final View view) {
        Logger.debug("TutorialActivity");
        // The step is -1, the mirror of the next button's +1.
        activity.movePage(pager, -1);
    }
}
