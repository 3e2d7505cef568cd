package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

final class ContextMenuListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    final Context context;
    final int position;
    ContextMenuListener(MainActivity activity, Context context, int position)
    {
        this.activity = activity;
        this.context = context;
        this.position = position;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.debug("ActionMenuManager");
        // The tapped row is ignored; the position fixed at construction decides which history type
        // is reset.
        ActionMenuManager.resetHistoryByType(activity, context, position);
    }
}
