package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * The negative button reloads the history counts instead of only closing the dialog.
 */
final class DialogNegativeListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    DialogNegativeListener(MainActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.debug("ActionMenuManager");
        ActionMenuManager.reloadHistoryCounts(activity);
    }
}
