/*
 * OK button of the hide dialog built by BalloonManager.showHideDialog. A click hands the item to
 * the content fragment's addToHide, and does nothing if the activity has no content fragment at
 * that moment. The dialog and which-button arguments are not used.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * 非表示確認ダイアログのOKボタン
 */
final class HideConfirmListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final Context context;
    final Contentable contentable;

    HideConfirmListener(
            MainActivity activity,
            Context context,
            Contentable contentable
    ) {
        super();
        this.activity = activity;
        this.context = context;
        this.contentable = contentable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.debug("BalloonManager");
        ContentsFragment contents = activity.getContentsFragment();
        if (contents != null) {
            contents.addToHide(context, contentable);
        }
    }
}
