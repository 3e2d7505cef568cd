/*
 * Asks the contents adapter for its next page whenever the last item of the list comes into view.
 */
package jp.co.evbelio.android.launcher.search;

import android.widget.AbsListView;

import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;

final class EndOfListScrollListener implements AbsListView.OnScrollListener {

    private boolean loading;

    final ContentsAdapter pager;

    EndOfListScrollListener(final ContentsAdapter pager) {
        this.pager = pager;
    }

    /** {@inheritDoc} */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // The last item is visible when first plus visible equals total, as in 10 + 5 for 15
        // items. The flag is cleared right after the call, so it only blocks nested calls made
        // while showNextPage runs.
        if((totalItemCount == firstVisibleItem + visibleItemCount) && !loading) {
            loading = true;
            pager.showNextPage();
            loading = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        //do nothing
    }
}
