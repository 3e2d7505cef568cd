package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * ショートカット削除ボタン
 */
final class BalloonActionClickListener implements View.OnClickListener {

    final PopupWindow window;
    final Context context;
    final Contentable contentable;
    final MainActivity activity;

    BalloonActionClickListener(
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

        // ショートカット削除確認ダイアログ表示
        BalloonManager.showRemoveAllDialog(context, contentable, activity);
    }
}
