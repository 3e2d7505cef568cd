/*
 * Dialog click handler that forwards the tapped item index, along with the entries resource id
 * fixed at construction, to ActionMenuManager's reset-history dialog, using the activity's
 * application context.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

final class ApplicationMenuListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    final int entriesId;
    ApplicationMenuListener(MainActivity activity, int entriesId)
    {
        this.activity = activity;
        this.entriesId = entriesId;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.debug("ActionMenuManager");
        Context context = activity.getApplicationContext();
        // A null application context makes the click do nothing.
        if (context != null) {
            ActionMenuManager.showResetHistoryDialog(
                    context, activity, which, entriesId);
        }
    }
}
