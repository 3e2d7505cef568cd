/*
 * Opens a tab after a delay. It picks the list child at the saved position, registers it as the
 * card's progress view, starts the image animation for the card's type, selects the tab and
 * records its index in the activity.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.View;
import android.widget.AbsListView;

import jp.co.evbelio.android.launcher.search.adapter.ContentsAdapter;
import jp.co.evbelio.android.launcher.search.adapter.TabsAdapter;
import jp.co.evbelio.android.launcher.search.model.Contentable;

final class DelayedCardOpenRunnable implements Runnable {

    final int position;
    final AbsListView listView;
    final TabsAdapter adapter;
    final TabManager guard;
    final MainActivity activity;

    DelayedCardOpenRunnable(
            final int position,
            final AbsListView listView,
            final TabsAdapter adapter,
            final TabManager guard,
            final MainActivity activity) {
        this.position = position;
        this.listView = listView;
        this.adapter = adapter;
        this.guard = guard;
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // A position beyond the visible children or the adapter's items falls back to 0; position
        // 5 with 3 children opens the first.
        final int idx = ((this.position >= this.listView.getChildCount()) ||
                (this.position >= this.adapter.getCount())) ? 0 : this.position;
        final View view = this.listView.getChildAt(idx);
        // If there is no child at that index, as with an empty list, nothing changes.
        if(view != null) {
            final Contentable card = (Contentable) this.adapter.getItem(idx);
            CardManager.registerProgressView(view, card);
            ContentsAdapter.animateImage(card.getType(), 0);
            this.guard.selectTab(view);
            this.activity.setTabIndex(idx);
        }
    }
}
