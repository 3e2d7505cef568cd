/*
 * Maps the index of the tapped menu item to the matching ActionMenuManager action. Entries at
 * indexes 5 and 6 exist only when showExtraOptions is true. Without them, the app settings entry
 * sits at index 5, so those cases fall through to reach openAppSettings.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;

final class MenuSelectionListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    final boolean showExtraOptions;
    MenuSelectionListener(MainActivity activity, boolean showExtraOptions)
    {
        this.activity = activity;
        this.showExtraOptions = showExtraOptions;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.debug("ActionMenuManager");
        switch (which) {
            case 0:
                ActionMenuManager.showResetHistoryItems(activity); break;
            case 1:
                ActionMenuManager.showHidesDialog(activity); break;
            case 2:
                ActionMenuManager.showLayoutDialog(activity); break;
            case 3:
                ActionMenuManager.showWallpaperDialog(activity); break;
            case 4:
                ActionMenuManager.showColorsDialog(activity); break;
            case 5:
                // Example: with showExtraOptions false, which 5 skips this block, also skips case
                // 6's block, and opens the app settings. With it true, index 7 opens them.
                if (showExtraOptions) {
                    ActionMenuManager.showTagResetDialog(activity);
                    break;
                }
                // without the extra options, this index belongs to the last item
            case 6:
                if (showExtraOptions) {
                    ActionMenuManager.confirmResetShortcuts(activity);
                    break;
                }
                // without the extra options, this index belongs to the last item
            case 7:
                ActionMenuManager.openAppSettings(activity);
                break;
            // Indexes outside 0 to 7 are ignored.
            default:
                break;
        }
    }
}
