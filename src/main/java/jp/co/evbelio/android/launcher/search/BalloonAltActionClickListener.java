package jp.co.evbelio.android.launcher.search;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import jp.co.evbelio.android.launcher.search.util.Logger;
import jp.co.evbelio.android.launcher.search.model.Contentable;

/**
 * 非表示ボタン
 */
final class BalloonAltActionClickListener implements View.OnClickListener {

    final PopupWindow window;
    final Context context;
    final Contentable contentable;
    final MainActivity activity;

    BalloonAltActionClickListener(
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

        // 非表示にするかの警告ダイアログ表示
        BalloonManager.showHideDialog(context, contentable, activity);
    }
}
