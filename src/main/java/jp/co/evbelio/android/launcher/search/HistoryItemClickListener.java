/*
 * Handles taps on the tag history grid. The tapped cell's text is checked against the tags the
 * item already has: a duplicate shows a toast, and a new tag is passed to the fragment's filter.
 */
package jp.co.evbelio.android.launcher.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.util.Toaster;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    final TagIndexLoader loader;

    HistoryItemClickListener(final TagIndexLoader loader) {
        this.loader = loader;
    } // constructor

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Logger.debug("TagFragment");
        // Only TextView cells carry a tag; any other view, or a null text, is ignored.
        if (view instanceof TextView) {
            final CharSequence cs = ((TextView) view).getText();
            if (cs != null) {
                final String tagText = cs.toString();
                // When the loader holds no tags, the tap does nothing.
                if (loader.tags != null) {
                    final List<String> tagValues = loader.tags.getValues();
                    // The match is exact on the String value, so "Game" and "game" count as
                    // different tags.
                    if (tagValues.contains(tagText)) {
                        Toaster.showFormattedToast(loader.context, R.string.exist, tagText);
                    } else {
                        loader.fragment.filterTags(cs.toString());
                    }
                }
            }
        }
    }
}
