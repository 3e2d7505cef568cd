/*
 * Confirms a bulk tag removal from the dialog's positive button by asking the fragment to remove
 * the chosen tag index entry. It reaches the fragment, context and taggable through the confirm
 * listener's loader.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.TagIndex;

class TagRemoveClickListener implements DialogInterface.OnClickListener {

    final TagRemoveConfirmListener confirmListener;
    final TagIndex tagIndex;

    TagRemoveClickListener(final TagRemoveConfirmListener confirmListener, final TagIndex tagIndex) {
        this.confirmListener = confirmListener;
        this.tagIndex = tagIndex;
    } // constructor

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Logger.debug("TagFragment");
        // The dialog button index is not checked, so the listener applies only to the button it is
        // attached to, here OK.
        confirmListener.loader.fragment.loadTagIndex(confirmListener.loader.context, tagIndex,
                confirmListener.loader.taggable);
    }
}
