/*
 * Gives empty start and repeat callbacks, so subclasses only need to write onAnimationEnd.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.view.animation.Animation;

public abstract class SimpleAnimationListener implements
        Animation.AnimationListener {

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
