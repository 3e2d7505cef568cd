/*
 * A Runnable that is posted to a view, which starts the frame animation when the given visibility
 * is VISIBLE and stops it for any other value.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

final class AnimationDrawableRunner implements Runnable {

    final int visibility;
    final AnimationDrawable drawable;

    AnimationDrawableRunner(int visibility, AnimationDrawable drawable) {

        this.visibility = visibility;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        Logger.debug("ViewHelper");

        if (visibility == View.VISIBLE) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }
}
