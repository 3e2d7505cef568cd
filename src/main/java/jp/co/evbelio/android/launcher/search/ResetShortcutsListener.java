package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * The button index is ignored: any click routed here resets the shortcuts.
 */
final class ResetShortcutsListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    ResetShortcutsListener(MainActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.debug("ActionMenuManager");
        ActionMenuManager.resetShortcuts(activity);
    }
}
