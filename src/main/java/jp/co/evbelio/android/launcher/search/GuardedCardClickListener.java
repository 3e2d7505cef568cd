/*
 * Opens a tapped tab only if TabManager accepts the selection. The activity then records the
 * position as the tab index, the tapped view becomes the card's progress view, and the card's
 * onClick runs.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import jp.co.evbelio.android.launcher.search.adapter.TabsAdapter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

final class GuardedCardClickListener implements AdapterView.OnItemClickListener {

    final TabManager guard;
    final TabsAdapter adapter;
    final MainActivity activity;
    final Context context;

    GuardedCardClickListener(
            final TabManager guard,
            final TabsAdapter adapter,
            final MainActivity activity,
            final Context context) {
        this.guard = guard;
        this.adapter = adapter;
        this.activity = activity;
        this.context = context;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Logger.debug("CardManager");

        // When selectTab returns false, the tap is ignored entirely and the index does not change.
        if(this.guard.selectTab(view)) {
            // The item is read only after selection succeeds, and it is not checked for null.
            final Contentable card = this.adapter.getItem(position);
            this.activity.setTabIndex(position);
            CardManager.registerProgressView(view, card);
            card.onClick(this.context, this.activity);
        }
    }
}
