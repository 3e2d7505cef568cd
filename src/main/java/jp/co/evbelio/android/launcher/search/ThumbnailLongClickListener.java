/*
 * Starts a text drag of a thumbnail's card info when its list item is long-pressed; items that are
 * not Thumbnail, or that have empty card info, start nothing.
 */
package jp.co.evbelio.android.launcher.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import jp.co.evbelio.android.launcher.search.adapter.TabsAdapter;
import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.Thumbnail;

final class ThumbnailLongClickListener implements AdapterView.OnItemLongClickListener {

    final TabsAdapter adapter;

    ThumbnailLongClickListener(final TabsAdapter adapter) {
        this.adapter = adapter;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        Logger.debug("CardManager");

        final Contentable card = (Contentable) this.adapter.getItem(position);
        if(card instanceof Thumbnail) {
            final String cardJsonStr = ((Thumbnail) card).getCardInfo();
            if(!TextUtils.isEmpty(cardJsonStr)) {
                CardManager.startTextDrag(view, cardJsonStr);
            }
        }

        // Returns false even after a drag starts, so the long press is left unconsumed for the
        // list's own handling.
        return false;
    }
}
