/*
 * Plays view animations loaded from resources and handles visibility around them. A show sets the
 * view VISIBLE as soon as the animation starts, while a hide leaves the view visible until
 * HideAnimationListener sets it GONE at the end. setFrameAnimationVisibility sets visibility and
 * then posts a task that starts or stops the view's frame animation.
 */
package jp.co.evbelio.android.launcher.search.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.evbelio.android.launcher.search.R;

public final class ViewAnimations {

    public static void hideView(View view) {
        animateView(view, R.anim.hide, false);
    }

    public static void animateView(View view, int resource, boolean show) {
        // -1 for duration and start offset means the values in the animation resource are kept.
        animateView(view, resource, show, -1, -1);
    }

    public static void animateView(View view, int resource, boolean show,
            long duration) {
        animateView(view, resource, show, duration, -1);
    }

    public static void animateView(View view, int resource, boolean show,
                                   long duration, long startOffset) {

        SimpleAnimationListener listener = new HideAnimationListener(show, view);
        // The default listener sets the view GONE at the end only when show is false.
        animateView(view, resource, show, duration, startOffset, listener);
    }

    public static void animateView(View view,
                                   int resource,
                                   boolean show,
                                   long duration,
                                   long startOffset,
                                   SimpleAnimationListener listener) {

        // Any animation already running on the view is stopped before the new one is loaded and
        // started.
        view.clearAnimation();
        Context context = view.getContext();
        Context applicationContext = context.getApplicationContext();
        Animation anim = AnimationUtils.loadAnimation(applicationContext,
                resource);
        // Any value of -1 or below leaves the resource's duration, while 0 is applied as given.
        if (duration > -1) {
            anim.setDuration(duration);
        }

        if (startOffset > -1) {
            anim.setStartOffset(startOffset);
        }

        anim.setAnimationListener(listener);

        view.startAnimation(anim);

        // VISIBLE is set after startAnimation, so a shown view appears as the animation begins;
        // hiding is left to the listener.
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setFrameAnimationVisibility(ImageView view,
                                                   int visibility) {

        view.setVisibility(visibility);

        // The cast throws if the image is not an AnimationDrawable. With no drawable, the method
        // returns after the visibility has already been changed.
        AnimationDrawable anim = (AnimationDrawable) view.getDrawable();

        if (anim == null) {
            Logger.debug("ViewHelper", "no drawable view!");
            return;
        }

        // Start or stop is posted to the view's message queue rather than run here, so it happens
        // after the visibility change.
        view.post(new AnimationDrawableRunner(visibility, anim));
    }
}
