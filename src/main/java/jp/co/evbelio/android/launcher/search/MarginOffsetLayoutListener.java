/*
 * Positions a child once, on the first layout where the parent's on-screen edge is far enough
 * right. The child's left margin becomes that edge minus the tab width and the horizontal margin,
 * and the child is then made visible.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class MarginOffsetLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ViewGroup parent;
    final ViewGroup child;
    final Context context;
    final boolean alignLeft;

    boolean positioned;

    MarginOffsetLayoutListener(
            final ViewGroup parent,
            final ViewGroup child,
            final Context context,
            final boolean alignLeft) {
        this.parent = parent;
        this.child = child;
        this.context = context;
        this.alignLeft = alignLeft;

        this.positioned = false;
    }

    /** {@inheritDoc} */
    @Override
    public void onGlobalLayout() {
        final Rect rc = new Rect();
        this.parent.getGlobalVisibleRect(rc);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        final Resources resources = this.context.getResources();
        final int tabWidth = resources.getDimensionPixelSize(R.dimen.card_thumbnail_tab_width);
        final int margin =  resources.getDimensionPixelSize(R.dimen.main_horizontal_margin);
        // With alignLeft the parent's left edge is used, else its right edge; a right edge of
        // 1000, a tab of 80 and a margin of 16 give 904.
        final int adjusted = this.alignLeft ? (rc.left - tabWidth - margin) : (rc.right - tabWidth - margin);

        // A result of 0 or less waits for a later layout; once the child is positioned, later
        // calls change nothing.
        if((adjusted > 0) && !this.positioned) {
            this.positioned = true;
            params.leftMargin = adjusted;
            child.setVisibility(View.VISIBLE);
        }
    }
}
