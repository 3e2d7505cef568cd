/*
 * Positions the arrow of a balloon popup under its anchor once layout has run, then reveals the
 * balloon with a fade-and-scale animation. It is registered as a global layout listener on the
 * balloon's view tree. On the first callback where the arrow view, its drawable and its margin
 * layout params all exist, it reads the balloon's on-screen rectangle and the display width, sets
 * the arrow's left margin, and animates the balloon out from the arrow tip. A private flag keeps
 * that work to one run, because this class never removes itself and later layout passes call it
 * again.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import jp.co.evbelio.android.launcher.search.util.Logger;

final class ArrowPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View balloon;
    /**
     * Empty Rect from the caller, overwritten with the balloon's global visible rectangle on each
     * callback.
     */
    final Rect balloonRect;
    final Context context;
    /**
     * Receives the default display size; only x, the screen width, is read.
     */
    final Point size;
    /**
     * Anchor's global visible rectangle, measured before the balloon was shown; its width and left
     * edge decide the arrow margin.
     */
    final Rect anchorRect;
    /**
     * True when the balloon opens below the anchor, which moves the scale pivot to the balloon's
     * top edge instead of its bottom.
     */
    final boolean bottom;
    /**
     * Set after the first complete run so the margin and animation are not repeated on later
     * layouts.
     */
    private boolean called;

    ArrowPositionListener(View balloon, Rect balloonRect,
            Context context, Point size, Rect anchorRect, boolean bottom) {
        this.balloon = balloon;
        this.balloonRect = balloonRect;
        this.context = context;
        this.size = size;
        this.anchorRect = anchorRect;
        this.bottom = bottom;
        called = false;
    }

    @Override
    public void onGlobalLayout() {
        // Read before the guards, so balloonRect is refreshed on every pass, even passes that do
        // nothing else.
        balloon.getGlobalVisibleRect(balloonRect);
        ImageView arrow = (ImageView) balloon.findViewById(R.id.arrow);
        Drawable drawable = null;
        ViewGroup.MarginLayoutParams params = null;
        if (arrow != null) {
            drawable = arrow.getDrawable();
            if (drawable != null) {
                // The cast needs the arrow's parent to supply margin-capable params; a plain
                // LayoutParams would throw here.
                params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
                if ((params != null) && !called) {
                    called = true;
                    Logger.debug("BalloonManager", "balloonView:" + balloonRect);
                    WindowManager wm = (WindowManager) (context.getSystemService(
                            Context.WINDOW_SERVICE));
                    wm.getDefaultDisplay().getSize(size);
                    // 吹き出し左端と矢印の最適位置(中央に配置)
                    int arrowHalfWidth = drawable.getIntrinsicWidth() / 2;
                    // A balloon narrower than its anchor gets the arrow at its own centre;
                    // otherwise the arrow sits under the anchor's centre. Example: anchor width
                    // 200, drawable width 20, margin = 100 - 10 = 90.
                    if (balloonRect.width() < anchorRect.width()) {
                        params.leftMargin = balloonRect.width() / 2 - arrowHalfWidth;
                    } else {
                        params.leftMargin = anchorRect.width() / 2 - arrowHalfWidth;
                        // If the balloon would run past the screen's right edge, the arrow is
                        // pushed right by the overflow. Example: anchor left 600, balloon width
                        // 300, screen 800: overflow 100, so a margin of 90 becomes 190.
                        if ((anchorRect.left + balloonRect.width()) > size.x) {
                            params.leftMargin += anchorRect.left
                                    + balloonRect.width() - size.x;
                        }
                    }
                    // true makes both children share the set's overshoot interpolator; the set's
                    // 300 ms duration is copied onto each child.
                    AnimationSet animSet = new AnimationSet(true);
                    animSet.setInterpolator(context,
                            android.R.interpolator.overshoot);
                    Animation alphaAnim = AnimationUtils.loadAnimation(context,
                            R.anim.show);
                    animSet.setDuration(300);
                    alphaAnim.setDuration(animSet.getDuration());
                    animSet.addAnimation(alphaAnim);
                    // Grows from 80% to full size around the arrow tip. Pivot X is the arrow
                    // centre as a fraction of the balloon width, e.g. (90 + 10) / 300 ≈ 0.33.
                    // Pivot Y is the top edge for a bottom balloon and the bottom edge otherwise.
                    ScaleAnimation scaleAnim = new ScaleAnimation(
                            0.8f, 1f, 0.8f, 1f,
                            ScaleAnimation.RELATIVE_TO_SELF,
                            (float) (params.leftMargin + arrowHalfWidth)
                                    / balloonRect.width(),
                            ScaleAnimation.RELATIVE_TO_SELF,
                            bottom ? 0.0f : 1.0f);
                    scaleAnim.setDuration(animSet.getDuration());
                    animSet.addAnimation(scaleAnim);
                    balloon.startAnimation(animSet);
                    // BalloonManager hides the balloon before registering this listener, so it
                    // first appears here, already positioned.
                    balloon.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
