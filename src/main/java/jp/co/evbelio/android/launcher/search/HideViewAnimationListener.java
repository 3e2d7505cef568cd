/*
 * Finishes the tutorial's hide animation by removing the animated view and then sending the
 * activity to the launcher. The repeat and start callbacks do nothing.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener implements Animation.AnimationListener {

    final TutorialActivity activity;
    final View view;

    HideViewAnimationListener(final TutorialActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    } // constructor

    @Override
    public void onAnimationEnd(final Animation animation) {
        // The view is set to GONE before the animation is cleared, so clearing it cannot briefly
        // redraw the view in its old state. Navigation happens only after both steps.
        view.setVisibility(View.GONE);
        view.clearAnimation();
        activity.goToLauncher();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        // 何もしない
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        // 何もしない
    }

}
