/*
 * Sets the list view's tag to Integer 1 on every global layout, replacing any tag it held.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.ViewTreeObserver;
import android.widget.AbsListView;

final class ViewTagInitializer implements ViewTreeObserver.OnGlobalLayoutListener {

    final AbsListView view;

    ViewTagInitializer(final AbsListView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void onGlobalLayout() {
        view.setTag(Integer.valueOf(1));
    }
}
