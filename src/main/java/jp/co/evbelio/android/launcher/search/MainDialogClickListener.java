package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * Any button of this dialog resets the hidden items, because which is not checked.
 */
final class MainDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainDialogClickListener(final MainActivity activity) {
        this.activity = activity;
    } // constructor

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Logger.debug("ActionMenuManager");
        ActionMenuManager.resetHides(activity);
    }
}
