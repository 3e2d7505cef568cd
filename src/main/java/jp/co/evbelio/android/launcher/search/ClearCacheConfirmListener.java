package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

/**
 * The button index is ignored: any click routed here reloads the wallpaper list.
 */
final class ClearCacheConfirmListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    ClearCacheConfirmListener(MainActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.debug("ActionMenuManager");
        ActionMenuManager.reloadWallpaperList(activity);
    }
}
