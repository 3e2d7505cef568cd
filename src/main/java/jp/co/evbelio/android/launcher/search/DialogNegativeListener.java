package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * The OK button of the tag reset dialog resets the tags.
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
        ActionMenuManager.resetTags(activity);
    }
}
