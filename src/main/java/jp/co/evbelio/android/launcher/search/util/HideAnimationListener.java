/*
 * When the animation ends, the view is set to GONE if the animation was a hide, and the finished
 * animation is detached; visibility is left unchanged after a show.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener extends SimpleAnimationListener {

    final boolean visible;
    final View view;

    HideAnimationListener(boolean visible, View view) {

        this.visible = visible;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!visible) {
            view.setVisibility(View.GONE);
        }

        view.clearAnimation();
        view.setAnimation(null);
    }
}
