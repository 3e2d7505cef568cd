/*
 * Handles the OK button of the shortcut-delete dialog. It deletes the item from the Shortcut table
 * through the shared database helper. It then asks the content fragment, if one is attached, to
 * restart its loader so the list reflects the deletion.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;
import jp.co.evbelio.android.launcher.search.model.DatabaseHelper;
import jp.co.evbelio.android.launcher.search.model.Shortcut;

/**
 * ショートカット削除確認ダイアログのOKボタン
 */
final class DeleteShortcutListener implements DialogInterface.OnClickListener {

    final Context context;
    final Contentable contentable;
    final MainActivity activity;

    DeleteShortcutListener(
            Context context,
            Contentable contentable,
            MainActivity activity
    ) {
        super();
        this.context = context;
        this.contentable = contentable;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.debug("BalloonManager");
        try {
            // The cast and the delete share one catch: a non-Shortcut item or a database error is
            // logged, and the reload below still runs.
            DatabaseHelper.getInstance(context).getDao(Shortcut.class).delete(
                    (Shortcut) contentable);
        } catch (Throwable e) {
            Logger.error("BalloonManager", e);
        }
        // A null fragment means nothing is reloaded.
        ContentsFragment contents = activity.getContentsFragment();
        if (contents != null) {
            contents.restartContentsLoader(false);
        }
    }
}
