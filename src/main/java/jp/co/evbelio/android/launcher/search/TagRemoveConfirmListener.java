/*
 * Handles a long press on a tag history cell by asking whether that tag should be removed. OK goes
 * to a removal click listener bound to the pressed entry, while Cancel has no listener and only
 * closes the dialog.
 */
package jp.co.evbelio.android.launcher.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import jp.co.evbelio.android.launcher.search.adapter.TagHistoriesAdapter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.TagIndex;

class TagRemoveConfirmListener implements AdapterView.OnItemLongClickListener {

    final TagIndexLoader loader;
    final TagHistoriesAdapter adapter;

    TagRemoveConfirmListener(final TagIndexLoader loader, final TagHistoriesAdapter adapter) {
        this.loader = loader;
        this.adapter = adapter;
    } // constructor

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int index, final long id) {
        Logger.debug("TagFragment");
        final Activity activity = loader.fragment.getActivity();
        // Without an attached activity no dialog can be built, so the press is consumed and
        // nothing happens.
        if (activity != null) {
            // The position is used to fetch the adapter's entry; the message formats its value
            // into the confirmation string.
            final TagIndex tagIndex = (TagIndex) adapter.getItem(index);
            final String tagText = tagIndex.value;
            new AlertDialog.Builder(activity)
                    .setMessage(loader.context.getString(R.string.confirm_remove_tags, tagText))
                    .setPositiveButton(android.R.string.ok, new TagRemoveClickListener(this, tagIndex))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().show();
        }
        // Returning true consumes the long press, so the grid does not also fire a normal item
        // click.
        return true;
    }

}
