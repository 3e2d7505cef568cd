/*
 * On any dialog button, writes the default colors through ColorCoordinator. Then, if the activity
 * has a contents fragment, it reloads that fragment's contents after the save.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

final class ResetAllDialogListener implements DialogInterface.OnClickListener
{
    final Context context;
    final MainActivity activity;
    ResetAllDialogListener(Context context, MainActivity activity)
    {
        this.context = context;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.debug("ActionMenuManager");
        ColorCoordinator.saveDefaultColors(context);
        ContentsFragment fragment = activity.getContentsFragment();
        if (fragment != null)
            fragment.loadContents();
    }
}
