/*
 * Keeps the context, activity, container and adapter given at construction and forwards them, with
 * the pressed view and the adapter's item, to a single BalloonManager call per long press.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * A long press on a list item opens a balloon (BalloonManager) for that item, anchored to the pressed view.
 */
final class CardLongClickListener implements AdapterView.OnItemLongClickListener {

    final Context context;
    final MainActivity activity;
    final ViewGroup container;
    final ArrayAdapter adapter;

    CardLongClickListener(
            final Context context,
            final MainActivity activity,
            final ViewGroup container,
            final ArrayAdapter adapter) {
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.adapter = adapter;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Logger.debug("CardManager");

        // The adapter item is cast to Contentable without a check and is passed on even when it is
        // null.
        BalloonManager.createBalloon(this.context, this.activity, this.container, view, (Contentable) this.adapter.getItem(position));
        // Returning true consumes the long press, so the list does not also deliver a click for
        // it.
        return true;
    }
}
