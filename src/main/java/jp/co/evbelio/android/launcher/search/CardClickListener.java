/*
 * Handles a tap on a list item: the adapter's item at that position is treated as a Contentable
 * card, its content state is updated through CardManager, and then the card's own onClick runs
 * with the stored context and activity.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

final class CardClickListener implements AdapterView.OnItemClickListener {

    final ArrayAdapter adapter;
    final Activity activity;
    final Context context;

    CardClickListener(final ArrayAdapter adapter, final Activity activity, final Context context) {
        this.adapter = adapter;
        this.activity = activity;
        this.context = context;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Logger.debug("CardManager");

        // The raw adapter item is cast without a check; a null item skips both the state update
        // and onClick.
        final Contentable card = (Contentable) adapter.getItem(position);
        if(card != null) {
            CardManager.updateContentState(this.activity, this.context, card);
            card.onClick(this.context, this.activity);
        }
    }
}
