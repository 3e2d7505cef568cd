/*
 * Remove button shown in a balloon for History texts. A click first closes the popup through
 * BalloonManager.dismissWindow, then opens the history-removal confirmation dialog. That dialog's
 * buttons do the actual removal, so nothing is deleted here.
 */
package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * 履歴消去ボタン
 */
final class RemoveClickListener implements View.OnClickListener {

    final PopupWindow window;
    final Context context;
    final Contentable contentable;
    final MainActivity activity;

    RemoveClickListener(
            PopupWindow window,
            Context context,
            Contentable contentable,
            MainActivity activity
    ) {
        super();
        this.window = window;
        this.context = context;
        this.contentable = contentable;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("BalloonManager");

        // ポップアップを閉じる
        BalloonManager.dismissWindow(window);

        // 履歴消去確認ダイアログ表示
        BalloonManager.showRemoveDialog(context, contentable, activity);
    }
}
