/*
 * Animation listener attached to the scale-out of a previously selected tab background. Once that
 * animation ends, it clears the view's animation and leaves the view invisible.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.View;
import android.view.animation.Animation;

import jp.co.evbelio.android.launcher.search.util.SimpleAnimationListener;
import jp.co.evbelio.android.launcher.search.util.ViewUtils;

class TabAnimationListener extends SimpleAnimationListener {

    final TabManager tabManager;

    final View hiddenView;

    TabAnimationListener(TabManager tabManager, View view) {
        this.tabManager = tabManager;
        hiddenView = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        hiddenView.clearAnimation();
        // The old highlight is hidden only after its scale-out has finished playing.
        hiddenView.setVisibility(View.INVISIBLE);
        ViewUtils.setAnimation(hiddenView, null);
    }
}
