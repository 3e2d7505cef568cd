/*
 * Confirmation dialog click handler that ignores which button was pressed and asks
 * ActionMenuManager to reset the tab positions for the stored activity.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

final class ClearDataConfirmListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    ClearDataConfirmListener(MainActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.debug("ActionMenuManager");
        ActionMenuManager.resetTabsPosition(activity);
    }
}
