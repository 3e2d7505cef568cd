/*
 * Neutral remove-all button of the shortcut-removal dialog. It ignores the long-pressed item apart
 * from logging its type, and asks ActionMenuManager to confirm resetting the shortcuts.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * 「すべて削除」ボタン
 */
final class RemoveAllListener implements DialogInterface.OnClickListener {

    final Contentable contentable;
    final MainActivity activity;

    RemoveAllListener(
            Contentable contentable,
            MainActivity activity
    ) {
        super();
        this.contentable = contentable;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.debug("BalloonManager", contentable.getType());
        ActionMenuManager.confirmResetShortcuts(activity);
    }
}
